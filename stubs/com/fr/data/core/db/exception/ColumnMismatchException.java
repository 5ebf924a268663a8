// Stand-in for the maker's exception: a value does not fit the type of its column.
package com.fr.data.core.db.exception;

import java.sql.SQLException;

public class ColumnMismatchException extends SQLException {

    public ColumnMismatchException(String message) {
        super(message);
    }

    public ColumnMismatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
