package com.fr.report.cell.cellattr.core.attribute;

/**
 * Optional attribute keys that only cells of fill-in (write) reports use.
 */
public class WriteCellElementAttribute extends CellElementAttribute {

    /**
     * Index 2 follows the base keys 0 and 1, so the slots do not clash.
     */
    public static final WriteCellElementAttribute WIDGET = new WriteCellElementAttribute(2, "widget");

    protected WriteCellElementAttribute(int idx, String name) {
        super(idx, name);
    }
}
