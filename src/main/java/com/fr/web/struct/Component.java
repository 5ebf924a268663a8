package com.fr.web.struct;

import com.fr.stable.web.BrowserProvider;

/**
 * A part of a page and the script and style resources it loads.
 */
public interface Component {

    /**
     * Script resource names for that browser, in load order.
     */
    String[] scripts(BrowserProvider browser);

    String[] styles(BrowserProvider browser);
}
