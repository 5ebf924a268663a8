/*
 * Holds the POI anchor that places a picture on a sheet and lets export code set how the picture
 * follows cell moves and resizes.
 */
package com.fr.io.exporter.poi.wrapper;

import org.apache.poi.ss.usermodel.ClientAnchor;

/**
 * 图片在sheet中的位置.
 */
public class POIClientAnchorAction {

    private final ClientAnchor anchor;

    public POIClientAnchorAction(ClientAnchor anchor) {
        this.anchor = anchor;
    }

    public ClientAnchor getAnchor() {
        return anchor;
    }

    /**
     * @param type 0随单元格移动和缩放 2随单元格移动 3不随单元格
     */
    public void setAnchorType(int type) {
        anchor.setAnchorType(type);
    }
}
