/*
 * Wraps a sheet's drawing layer. createAnchor builds a position from cell offsets and corner
 * cells, and createPicture places a picture at such an anchor by its workbook index.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.Drawing;

/**
 * sheet的绘图层, 图片贴在这里.
 */
public class POIPatriarchAction {

    private final Drawing drawing;

    public POIPatriarchAction(Drawing drawing) {
        this.drawing = drawing;
    }

    public Drawing getDrawing() {
        return drawing;
    }

    public POIClientAnchorAction createAnchor(int dx1, int dy1, int dx2, int dy2, int col1, int row1, int col2, int row2) {
        return new POIClientAnchorAction(drawing.createAnchor(dx1, dy1, dx2, dy2, col1, row1, col2, row2));
    }

    /**
     * pictureIndex is the number that addPicture on the workbook wrapper returns.
     */
    public void createPicture(POIClientAnchorAction anchor, int pictureIndex) {
        drawing.createPicture(anchor.getAnchor(), pictureIndex);
    }
}
