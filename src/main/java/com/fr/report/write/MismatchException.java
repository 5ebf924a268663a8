/*
 * A checked exception with no message or cause; only its type carries the signal.
 */
package com.fr.report.write;

/**
 * 提交条件不满足时抛出, 提交器捕获后跳过本次提交.
 */
public class MismatchException extends Exception {
    private static final long serialVersionUID = -6146208245781813525L;

    public MismatchException() {
        super();
    }
}
