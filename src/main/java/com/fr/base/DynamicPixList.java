package com.fr.base;

import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * Column widths or row heights read as pixels at a resolution, from a DynamicUnitList.
 */
public class DynamicPixList implements Serializable {

    /**
     * Holds the unit list itself, so later changes to it show here.
     */
    private final DynamicUnitList units;

    public DynamicPixList(DynamicUnitList units) {
        this.units = units;
    }

    /**
     * The number of entries held (entries past it read as the default size).
     */
    public int getElementSize() {
        return units.size();
    }

    public int get(int index, int resolution) {
        UNIT u = units.get(index);
        // null only when neither the entry nor the default is set; that reads as 0 pixels.
        return u == null ? 0 : u.toPixI(resolution);
    }
}
