// Stand-in for the maker's parser library: text that cannot be parsed.
package com.fr.general.jsqlparser.parser;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
