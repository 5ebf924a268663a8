/*
 * Checked exception for fill-in processing; its four constructors pass the message and cause
 * straight to Exception.
 */
package com.fr.write;

/**
 * 填报过程中的异常: 单元格不存在、不可扩展、提交出错等.
 */
public class WriteException extends Exception {
    private static final long serialVersionUID = 3466723127489461321L;

    public WriteException() {
        super();
    }

    public WriteException(String message) {
        super(message);
    }

    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }

    public WriteException(Throwable cause) {
        super(cause);
    }
}
