// Stand-in for the maker's exception library: a template is locked and cannot be read.
package com.fr.exception;

public class TplLockedException extends RuntimeException {

    public TplLockedException() {
        super();
    }

    public TplLockedException(String message) {
        super(message);
    }
}
