package com.fr.report.cell;

import java.awt.image.BufferedImage;
import com.fr.form.ui.Widget;

public abstract class AbstractWriteCellElement extends AbstractFormCellElement implements WriteCellElement {

    public Widget getWidget() {
        return null;
    }

    public Object getOriValue() {
        return null;
    }

    public Object getValue() {
        return null;
    }

    public Object getStyle() {
        return null;
    }

    public void setPresentValue(BufferedImage bufferedImage) {
    }

    public boolean isNewInsert() {
        return false;
    }

    public boolean isDel() {
        return false;
    }
}
