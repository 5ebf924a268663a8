// Stand-in for the maker's exception library: no exporter is known for the asked export type.
package com.fr.exception;

public class ExportTypeNotFoundException extends RuntimeException {

    public ExportTypeNotFoundException() {
        super();
    }

    public ExportTypeNotFoundException(String message) {
        super(message);
    }
}
