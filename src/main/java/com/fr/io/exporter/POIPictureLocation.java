/*
 * Immutable value holding a floating element's anchor in a sheet: a start cell and an end cell,
 * each given by column and row, plus dx and dy offsets inside each cell. The constructor stores
 * the values as passed without checks. Columns are shorts and rows are ints.
 */
package com.fr.io.exporter;

/**
 * 悬浮元素在Excel中的位置: 起止单元格以及在其中的偏移.
 */
public class POIPictureLocation {

    private final int dx1;
    private final int dy1;
    private final int dx2;
    private final int dy2;
    private final short col1;
    private final int row1;
    private final short col2;
    private final int row2;

    public POIPictureLocation(int dx1, int dy1, int dx2, int dy2, short col1, int row1, short col2, int row2) {
        this.dx1 = dx1;
        this.dy1 = dy1;
        this.dx2 = dx2;
        this.dy2 = dy2;
        this.col1 = col1;
        this.row1 = row1;
        this.col2 = col2;
        this.row2 = row2;
    }

    public int getDx1() {
        return dx1;
    }

    public int getDy1() {
        return dy1;
    }

    public int getDx2() {
        return dx2;
    }

    public int getDy2() {
        return dy2;
    }

    public short getCol1() {
        return col1;
    }

    public int getRow1() {
        return row1;
    }

    public short getCol2() {
        return col2;
    }

    public int getRow2() {
        return row2;
    }
}
