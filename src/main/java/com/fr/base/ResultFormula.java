package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;

/**
 * A formula in a computed result. Besides its own text it keeps a transfer content: the text
 * with its cell references rewritten for the place it was copied to, which is what gets
 * evaluated again (e.g. when a filled-in report recalculates). It also marks whether it has been
 * executed.
 */
public class ResultFormula extends Formula {

    private String transferContent;
    private boolean executed = false;

    public ResultFormula() {
    }

    public ResultFormula(String content) {
        super(content);
    }

    public ResultFormula(BaseFormula formula) {
        // A null formula gives empty text. Otherwise the result and both reserve flags are copied
        // too, unlike FormulaBuilder. The transfer content starts unset and executed starts false.
        super(formula == null ? "" : formula.getContent());
        if (formula != null) {
            setResult(formula.getResult());
            setReserveInResult(formula.isReserveInResult());
            setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
        }
    }

    /**
     * The text evaluated on recalculation: the transfer content, or the formula's own text when
     * none was set.
     */
    public String getTransferContent() {
        // Only null counts as unset; an empty string is used as it is.
        return transferContent == null ? getContent() : transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    /**
     * Evaluates the transfer content.
     */
    public Object evalTransferValue(Calculator calculator) throws UtilEvalError {
        // Evaluation errors go to the caller.
        return calculator.evalValue(getPureFormulaContent(getTransferContent()));
    }

    /**
     * The value the formula stands for as "the current value" while it is evaluated again.
     */
    public Object getResultForCurrentValue() {
        return getResult();
    }

    public boolean isExecuted() {
        return executed;
    }

    /**
     * One-way; only resetExecuted clears it.
     */
    public void setExecuted() {
        this.executed = true;
    }

    public void resetExecuted() {
        this.executed = false;
    }
}
