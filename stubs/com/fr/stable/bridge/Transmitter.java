// Stand-in for the maker's stable library (com.fr.stable.bridge.Transmitter): written from this project's callers.
package com.fr.stable.bridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Turns the files of a resource group into the text served for it. */
public interface Transmitter {

    String transmit(HttpServletRequest req, HttpServletResponse res, String[] files);
}
