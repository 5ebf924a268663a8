package com.fr.web;

/**
 * Holds the JavaScript and CSS files a template imports into its web page.
 */
public interface ImportJsCssProvider {

    /**
     * The JavaScript files to import, one entry a file.
     */
    String[] getJSImport();

    /**
     * The CSS files to import, one entry a file.
     */
    String[] getCSSImport();
}
