package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * The common part of clipped pages: where the page is placed down the sheet it is shown on
 * (pages put one under the other, as in a mail, are moved down).
 */
public abstract class ClippedPage implements ClippedPageProvider {

    private UNIT offsetY = UNIT.ZERO;

    public UNIT getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(UNIT offsetY) {
        this.offsetY = offsetY == null ? UNIT.ZERO : offsetY;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
