// Stand-in for the maker's stable library (com.fr.stable.AbstractFormulaProvider): written from this project's callers.
package com.fr.stable;

/** The common state of formulas: content, result and the reserve flags. */
public abstract class AbstractFormulaProvider implements FormulaProvider, java.io.Serializable {

    protected String content;
    protected transient Object result;
    protected boolean reserveInResult = false;
    protected boolean reserveOnWriteOrAnaly = true;

    protected AbstractFormulaProvider() {
        this(StringUtils.EMPTY);
    }

    protected AbstractFormulaProvider(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? StringUtils.EMPTY : content;
    }

    public String getPureContent() {
        return content != null && content.startsWith("=") ? content.substring(1) : content;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isEmpty() {
        return StringUtils.isBlank(getPureContent());
    }

    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return content;
    }
}
