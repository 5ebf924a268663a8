// Stand-in for the maker's stable library (com.fr.stable.web.WebContextProvider): written from this project's callers.
package com.fr.stable.web;

/** Who and where a web session is. */
public interface WebContextProvider {

    String getAddress();

    String getUserName();
}
