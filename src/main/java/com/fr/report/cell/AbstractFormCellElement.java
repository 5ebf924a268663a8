package com.fr.report.cell;
import com.fr.base.present.Present;

public abstract class AbstractFormCellElement extends AbstractPageCellElement implements FormCellElement {

    public Present getPresent() {
        return null;
    }

    public int[] getRows() {
        return null;
    }

    public boolean isExtend() {
        return false;
    }
}
