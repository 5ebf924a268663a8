// Stand-in for the maker's stable library (com.fr.stable.fun.StylePlaceHolder): written from this project's callers.
package com.fr.stable.fun;

/** Style a plug-in adds to the page. */
public interface StylePlaceHolder {

    String placeHolderContent();
}
