/*
 * Holds six pagination flags for a cell and stores them as attributes of one PageExAttr element.
 * writeXML writes a flag only when it differs from its default, and readXML uses the same
 * defaults, so omitted flags come back unchanged. equals and hashCode both look at all six flags.
 * clone is a plain field copy.
 */
package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a cell takes part in pagination: page breaks before or after its row or column, whether it
 * is repeated on each page, and whether a page may break inside it.
 */
public class CellPageAttr implements XMLable {

    /**
     * A shared instance with every flag at its default: only canBreakOnPaginate is true.
     */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow = false;
    private boolean pageAfterRow = false;
    private boolean pageBeforeColumn = false;
    private boolean pageAfterColumn = false;
    private boolean repeat = false;
    /**
     * This is the only flag that defaults to true. Its XML attribute is named breakOnPaginate
     * rather than canBreakOnPaginate.
     */
    private boolean canBreakOnPaginate = true;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean pageBeforeRow) {
        this.pageBeforeRow = pageBeforeRow;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean pageAfterRow) {
        this.pageAfterRow = pageAfterRow;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean pageBeforeColumn) {
        this.pageBeforeColumn = pageBeforeColumn;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean pageAfterColumn) {
        this.pageAfterColumn = pageAfterColumn;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean canBreakOnPaginate) {
        this.canBreakOnPaginate = canBreakOnPaginate;
    }

    public void readXML(XMLableReader reader) {
        // The flags sit on the element itself, so child nodes carry nothing for this class and are
        // skipped.
        if (reader.isChildNode()) {
            return;
        }
        pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
        pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
        pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
        pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
        repeat = reader.getAttrAsBoolean("repeat", false);
        // The default here is true, matching the field default, so an element written without
        // breakOnPaginate reads back as breakable.
        canBreakOnPaginate = reader.getAttrAsBoolean("breakOnPaginate", true);
    }

    public void writeXML(XMLPrintWriter writer) {
        // A fully default instance writes a bare PageExAttr tag, and readXML's defaults restore
        // every flag from it.
        writer.startTAG("PageExAttr");
        if (pageBeforeRow) {
            writer.attr("pageBeforeRow", true);
        }
        if (pageAfterRow) {
            writer.attr("pageAfterRow", true);
        }
        if (pageBeforeColumn) {
            writer.attr("pageBeforeColumn", true);
        }
        if (pageAfterColumn) {
            writer.attr("pageAfterColumn", true);
        }
        if (repeat) {
            writer.attr("repeat", true);
        }
        // This test is the inverse of the others because this flag's non-default value is false,
        // so it is written only when false.
        if (!canBreakOnPaginate) {
            writer.attr("breakOnPaginate", false);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr a = (CellPageAttr) o;
        return pageBeforeRow == a.pageBeforeRow && pageAfterRow == a.pageAfterRow
                && pageBeforeColumn == a.pageBeforeColumn && pageAfterColumn == a.pageAfterColumn
                && repeat == a.repeat && canBreakOnPaginate == a.canBreakOnPaginate;
    }

    public int hashCode() {
        // Each flag has its own bit, so the sum is a code from 0 to 63 that is equal exactly when
        // equals holds. For example, repeat plus breakable gives 16 + 32 = 48, and the default
        // instance gives 32.
        return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (pageBeforeColumn ? 4 : 0)
                + (pageAfterColumn ? 8 : 0) + (repeat ? 16 : 0) + (canBreakOnPaginate ? 32 : 0);
    }

    public Object clone() throws CloneNotSupportedException {
        // A field copy is a full copy here, since every field is a primitive boolean.
        return super.clone();
    }
}
