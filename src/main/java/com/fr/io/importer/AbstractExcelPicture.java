/*
 * Base for an imported Excel picture: subclasses supply the image bytes and set the protected
 * Escher anchor, from which the top-left cell is read.
 */
package com.fr.io.importer;

import com.fr.stable.ColumnRow;
import org.apache.poi.ddf.EscherClientAnchorRecord;

/**
 * Excel中的一张图片: 图片数据和它的锚点(左上角所在的格子).
 */
public abstract class AbstractExcelPicture {

    protected EscherClientAnchorRecord clientAnchor;

    public abstract byte[] getData();

    public EscherClientAnchorRecord getClientAnchor() {
        return clientAnchor;
    }

    /**
     * 左上角所在的格子, 没有锚点时为null
     */
    public ColumnRow getLeftTopColumnRow() {
        if (clientAnchor == null) {
            return null;
        }
        // Column comes before row in ColumnRow.valueOf.
        return ColumnRow.valueOf(clientAnchor.getCol1(), clientAnchor.getRow1());
    }
}
