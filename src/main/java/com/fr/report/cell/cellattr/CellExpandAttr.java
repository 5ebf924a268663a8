/*
 * Stores a cell's expansion settings as plain fields and reads and writes them as attributes of
 * one Expand element, writing an attribute only when it differs from its starting value. Each
 * parent is described by two fields: a flag saying the default parent is used, and an explicit
 * ColumnRow, where a cleared flag with a null ColumnRow means no parent. The static extendable
 * helpers decode the EXTENDABLE codes for callers. modColumnRow shifts explicit parents through
 * the given MOD_COLUMN_ROW after structural edits.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell expands: its direction (0 top to bottom, 1 left to right, 2 none), its left and up
 * parent cells (null parent = the default one), the order and sort formula of the expanded
 * values, a multiple to pad the count to, and whether the expanded copies may take extra rows
 * or columns (extendable: 0 both, 1 rows only, 2 columns only, 3 none).
 */
public class CellExpandAttr implements XMLable {

    public static final byte TOP_TO_BOTTOM = 0;
    public static final byte LEFT_TO_RIGHT = 1;
    public static final byte NONE = 2;

    public static final byte EXTENDABLE_BOTH = 0;
    public static final byte EXTENDABLE_VERTICAL = 1;
    public static final byte EXTENDABLE_HORIZONTAL = 2;
    public static final byte EXTENDABLE_NONE = 3;

    private byte direction = TOP_TO_BOTTOM;
    private ColumnRow leftParentColumnRow;
    private ColumnRow upParentColumnRow;
    /**
     * True until a parent is set or read from XML; writeXML emits leftParent and upParent only
     * when their flag is false.
     */
    private boolean leftParentDefault = true;
    private boolean upParentDefault = true;
    private int order = 0;
    private String sortFormula;
    /**
     * -1 stands for no multiple and is the value writeXML leaves out.
     */
    private int multipleNumber = -1;
    private byte extendable = EXTENDABLE_BOTH;

    /**
     * Codes 0 and 1 allow extra rows; e.g. 2 gives false here and true from horizontalExtendable,
     * 3 gives false from both, and any code outside 0 to 3 is also false from both.
     */
    public static boolean verticalExtendable(byte extendable) {
        return extendable == EXTENDABLE_BOTH || extendable == EXTENDABLE_VERTICAL;
    }

    public static boolean horizontalExtendable(byte extendable) {
        return extendable == EXTENDABLE_BOTH || extendable == EXTENDABLE_HORIZONTAL;
    }

    public byte getDirection() {
        return direction;
    }

    /**
     * No range check: any byte is stored as the direction.
     */
    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    /**
     * Sets the left parent; null means none, and the parent is no longer the default one.
     */
    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
        this.leftParentDefault = false;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        // Like setLeftParentColumnRow, any call, null included, clears upParentDefault.
        this.upParentColumnRow = upParentColumnRow;
        this.upParentDefault = false;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    /**
     * Setting true keeps the stored ColumnRow, but writeXML then leaves it out.
     */
    public void setLeftParentDefault(boolean leftParentDefault) {
        this.leftParentDefault = leftParentDefault;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    public void setUpParentDefault(boolean upParentDefault) {
        this.upParentDefault = upParentDefault;
    }

    /**
     * 0 keeps the data order, 1 ascending, 2 descending.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSortFormula() {
        return sortFormula;
    }

    public void setSortFormula(String sortFormula) {
        this.sortFormula = sortFormula;
    }

    public int getMultipleNumber() {
        return multipleNumber;
    }

    public void setMultipleNumber(int multipleNumber) {
        this.multipleNumber = multipleNumber;
    }

    public byte getExtendable() {
        return extendable;
    }

    public void setExtendable(byte extendable) {
        this.extendable = extendable;
    }

    /**
     * Moves the parent cells after rows or columns were inserted or removed.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // Null parents, whether none or default, are skipped, so mod is only asked about explicit
        // cells.
        if (leftParentColumnRow != null) {
            leftParentColumnRow = mod.mod_columnrow(leftParentColumnRow);
        }
        if (upParentColumnRow != null) {
            upParentColumnRow = mod.mod_columnrow(upParentColumnRow);
        }
    }

    public void readXML(XMLableReader reader) {
        // Every setting is an attribute of the Expand node itself, so child nodes carry nothing to
        // read.
        if (reader.isChildNode()) {
            return;
        }
        // Missing attributes fall back to the same values the fields start with, which are exactly
        // the values writeXML leaves out.
        direction = (byte) reader.getAttrAsInt("dir", TOP_TO_BOTTOM);
        order = reader.getAttrAsInt("order", 0);
        multipleNumber = reader.getAttrAsInt("multiNumber", -1);
        extendable = (byte) reader.getAttrAsInt("extendable", EXTENDABLE_BOTH);
        sortFormula = reader.getAttrAsString("sortFormula", null);
        String left = reader.getAttrAsString("leftParent", null);
        // An absent attribute leaves the default flag as it was; an empty one means an explicit
        // no-parent, e.g. leftParent="" gives leftParentDefault false and a null ColumnRow.
        if (left != null) {
            leftParentDefault = false;
            leftParentColumnRow = left.length() == 0 ? null : ColumnRow.valueOf(left);
        }
        String up = reader.getAttrAsString("upParent", null);
        if (up != null) {
            upParentDefault = false;
            upParentColumnRow = up.length() == 0 ? null : ColumnRow.valueOf(up);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Expand");
        // A freshly built object writes a bare Expand tag, since each check below skips a starting
        // value.
        if (direction != TOP_TO_BOTTOM) {
            writer.attr("dir", direction);
        }
        if (order != 0) {
            writer.attr("order", order);
        }
        if (multipleNumber != -1) {
            writer.attr("multiNumber", multipleNumber);
        }
        if (extendable != EXTENDABLE_BOTH) {
            writer.attr("extendable", extendable);
        }
        if (StringUtils.isNotEmpty(sortFormula)) {
            writer.attr("sortFormula", sortFormula);
        }
        // A cleared default with a null parent is written as an empty string, which readXML turns
        // back into null.
        if (!leftParentDefault) {
            writer.attr("leftParent", leftParentColumnRow == null ? "" : leftParentColumnRow.toString());
        }
        if (!upParentDefault) {
            writer.attr("upParent", upParentColumnRow == null ? "" : upParentColumnRow.toString());
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellExpandAttr)) {
            return false;
        }
        CellExpandAttr a = (CellExpandAttr) o;
        // Compares all nine fields, so two objects with the same ColumnRow but different default
        // flags are unequal.
        return direction == a.direction && order == a.order && multipleNumber == a.multipleNumber
                && extendable == a.extendable && leftParentDefault == a.leftParentDefault
                && upParentDefault == a.upParentDefault
                && ComparatorUtils.equals(leftParentColumnRow, a.leftParentColumnRow)
                && ComparatorUtils.equals(upParentColumnRow, a.upParentColumnRow)
                && ComparatorUtils.equals(sortFormula, a.sortFormula);
    }

    public int hashCode() {
        // Uses only direction and order, both compared by equals, so equal objects hash alike;
        // e.g. direction 1 and order 2 give 1 * 31 + 2 = 33.
        return direction * 31 + order;
    }

    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy; the two ColumnRow references end up shared between the original
        // and the clone.
        return super.clone();
    }
}
