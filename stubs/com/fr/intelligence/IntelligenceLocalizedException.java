// Stand-in for the maker's error library: an error whose message is a localisation key.
package com.fr.intelligence;

public class IntelligenceLocalizedException extends RuntimeException {

    public IntelligenceLocalizedException() {
        super();
    }

    public IntelligenceLocalizedException(String message) {
        super(message);
    }
}
