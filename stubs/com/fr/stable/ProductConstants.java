// Stand-in for the maker's stable library (com.fr.stable.ProductConstants): written from this project's callers.
package com.fr.stable;

public class ProductConstants {

    public static final String VERSION = "10.0";
    public static final String WEBSITE_URL = "http://localhost/";
    public static final String HELP_URL = "http://localhost/help/";

    private ProductConstants() {
    }
}
