package com.fr.report.cell;

public class DefaultPageCellElement extends AbstractPageCellElement implements ResultCellElement {

    public DefaultPageCellElement(int i, int i2, int i3, int i4, Object object) {
    }

    public DefaultPageCellElement(int i, int i2, String string) {
    }
}
