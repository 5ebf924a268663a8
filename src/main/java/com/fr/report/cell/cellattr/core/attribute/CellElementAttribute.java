package com.fr.report.cell.cellattr.core.attribute;

/**
 * The key of an optional attribute of a cell (its hyperlinks, its GUI attribute ...): the index
 * of its slot in the cell's attribute array.
 */
public class CellElementAttribute {

    public static final CellElementAttribute HYPERLINK = new CellElementAttribute(0, "hyperlink");
    public static final CellElementAttribute CELL_GUI_ATTR = new CellElementAttribute(1, "cellGUIAttr");

    /**
     * The slot in OptionalAttribute's array; each key, subclass keys included, needs its own index
     * (0 and 1 here, 2 for WIDGET).
     */
    public final int idx;
    private final String name;

    /**
     * Protected, so new keys come only from this class and its subclasses.
     */
    protected CellElementAttribute(int idx, String name) {
        this.idx = idx;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
