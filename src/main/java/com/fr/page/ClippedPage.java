package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * The common part of clipped pages: where the page is placed on the sheet it is shown on
 * (pages put one under the other, as in a mail, are moved down; the blocks of a poly sheet stand
 * where their bounds put them).
 */
public abstract class ClippedPage implements ClippedPageProvider {

    /**
     * A null offset is stored as zero, so ReportPage can add offsets to pixel positions without a
     * null check.
     */
    private UNIT offsetX = UNIT.ZERO;
    private UNIT offsetY = UNIT.ZERO;

    public UNIT getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(UNIT offsetX) {
        this.offsetX = offsetX == null ? UNIT.ZERO : offsetX;
    }

    public UNIT getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(UNIT offsetY) {
        this.offsetY = offsetY == null ? UNIT.ZERO : offsetY;
    }

    /**
     * The copy shares both offset values with this page.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
