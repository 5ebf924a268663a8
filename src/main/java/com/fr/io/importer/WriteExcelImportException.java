/*
 * A checked exception carrying a message, and optionally its cause, for failures raised during an
 * Excel import.
 */
package com.fr.io.importer;

/**
 * 导入Excel到填报报表时, Excel的内容与报表对不上.
 */
public class WriteExcelImportException extends Exception {
    private static final long serialVersionUID = 8410294731266386513L;

    public WriteExcelImportException(String message) {
        super(message);
    }

    public WriteExcelImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
