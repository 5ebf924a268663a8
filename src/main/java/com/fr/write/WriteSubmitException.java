/*
 * Write exception for a failed submitter that also records whether the built-in submit failed and
 * the sheet index. Both setters return this, so they can be chained onto the constructor call.
 */
package com.fr.write;

/**
 * 提交器执行失败时抛出, 记录是否内置提交失败以及出错的sheet下标.
 */
public class WriteSubmitException extends WriteException {
    private static final long serialVersionUID = -2405137751361237816L;

    private boolean builtinFail = false;
    /**
     * Stays 0 unless setBuiltinFailAndIndex is called; setBuiltinFail alone leaves it unchanged.
     */
    private int reportIndex = 0;

    public WriteSubmitException(String message) {
        super(message);
    }

    public WriteSubmitException(String message, Throwable cause) {
        super(message, cause);
    }

    public boolean isBuiltinFail() {
        return builtinFail;
    }

    public WriteSubmitException setBuiltinFail(boolean builtinFail) {
        this.builtinFail = builtinFail;
        return this;
    }

    public int getReportIndex() {
        return reportIndex;
    }

    public WriteSubmitException setBuiltinFailAndIndex(boolean builtinFail, int reportIndex) {
        this.builtinFail = builtinFail;
        this.reportIndex = reportIndex;
        return this;
    }
}
