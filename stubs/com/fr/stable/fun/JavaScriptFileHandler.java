// Stand-in for the maker's stable library (com.fr.stable.fun.JavaScriptFileHandler): written from this project's callers.
package com.fr.stable.fun;

/** A plug-in's extra scripts. */
public interface JavaScriptFileHandler {

    String[] pathsForFiles();
}
