// Stand-in for the maker's data library: reading table data failed.
package com.fr.general.data;

public class TableDataException extends RuntimeException {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
