// Stand-in for the maker's stable library (com.fr.stable.fun.JavaScriptPlaceHolder): written from this project's callers.
package com.fr.stable.fun;

/** Script a plug-in adds to the page. */
public interface JavaScriptPlaceHolder {

    String placeHolderContent();
}
