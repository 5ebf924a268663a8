// Stand-in for the maker's exception library: a template file cannot be found or read.
package com.fr.exception;

public class TemplateFileNotFoundException extends RuntimeException {

    public TemplateFileNotFoundException() {
        super();
    }

    public TemplateFileNotFoundException(String message) {
        super(message);
    }
}
