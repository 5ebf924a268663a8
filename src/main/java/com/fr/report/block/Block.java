package com.fr.report.block;

import com.fr.stable.xml.XMLable;

/**
 * A named block of a poly sheet: cells or a chart.
 */
public interface Block extends XMLable {

    String getBlockName();

    /**
     * ElementCaseBlockImplement writes the name to XML only when it is not null.
     */
    void setBlockName(String name);

    /**
     * True for a block of cells, false for a chart.
     */
    boolean isCells();
}
