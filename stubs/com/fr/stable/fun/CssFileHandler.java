// Stand-in for the maker's stable library (com.fr.stable.fun.CssFileHandler): written from this project's callers.
package com.fr.stable.fun;

/** A plug-in's extra style sheets. */
public interface CssFileHandler {

    String[] pathsForFiles();
}
