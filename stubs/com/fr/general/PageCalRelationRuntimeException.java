// Stand-in for the maker's general library: thrown when a formula depends on page numbers that
// are not known before pagination.
package com.fr.general;

public class PageCalRelationRuntimeException extends RuntimeException {

    public PageCalRelationRuntimeException() {
        super();
    }

    public PageCalRelationRuntimeException(String message) {
        super(message);
    }
}
