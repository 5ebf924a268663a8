// Stand-in for the maker's resource restriction library: a calculation stopped because memory ran low.
package com.fr.restriction;

public class MemoryAlarmException extends RuntimeException {

    public MemoryAlarmException() {
        super();
    }

    public MemoryAlarmException(String message) {
        super(message);
    }
}
