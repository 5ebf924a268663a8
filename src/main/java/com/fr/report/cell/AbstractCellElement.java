/*
 * Keeps the state every cell shares, along with its XML round trip. readXML runs once for the
 * start tag, which sets position and spans, and then once for each child tag. writeXML leaves out
 * spans of one, a null value and the default style, so reading the XML back restores the field
 * defaults. Hyperlinks and the GUI attribute go through putAttribute into the optional attribute
 * set, while the page attribute stays in its own field. DefaultTemplateCellElement builds on
 * readXML, writeXML, equals and clone by calling these versions first.
 */
package com.fr.report.cell;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.report.ResultECReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The common part of cells: place, spans, value and style; the hyperlinks and the GUI attribute
 * are kept in the optional attributes (shared between cells until one of them changes); the page
 * attribute beside them. In XML a cell is a "C" element with c, r, cs and rs attributes.
 */
public abstract class AbstractCellElement implements CellElement {

    protected int column;
    protected int row;
    /**
     * Spans count the columns and rows a cell covers and start at one, so a plain cell covers only
     * its own place.
     */
    protected int columnSpan = 1;
    protected int rowSpan = 1;
    protected Object value;
    protected Style style = Style.DEFAULT_STYLE;
    /**
     * Starts as the empty shared set, and the setter turns null back into it, so the attribute
     * getters call get without a null check.
     */
    private OptionalAttribute optionalAttributes = SharedOptionalAttribute.EMPTY_ATTR;
    private CellPageAttr cellPageAttr;

    protected AbstractCellElement() {
    }

    protected AbstractCellElement(int column, int row) {
        this(column, row, 1, 1, null);
    }

    protected AbstractCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    /**
     * Spans below one are raised to one, so spans of 0 and -2 give a cell covering one column and
     * one row; column and row are taken as given.
     */
    protected AbstractCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = Math.max(columnSpan, 1);
        this.rowSpan = Math.max(rowSpan, 1);
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    /**
     * Uses the same clamp as the constructor, so setColumnSpan(0) leaves a span of 1.
     */
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = Math.max(columnSpan, 1);
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = Math.max(rowSpan, 1);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getShowValue() {
        return getValue();
    }

    public boolean isExist() {
        return true;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        // A null style falls back to the default style, which writeXML then leaves out.
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public OptionalAttribute getOptionalAttributes() {
        return optionalAttributes;
    }

    public void setOptionalAttributes(OptionalAttribute optionalAttributes) {
        this.optionalAttributes = optionalAttributes == null ? SharedOptionalAttribute.EMPTY_ATTR : optionalAttributes;
    }

    /**
     * A null attr removes the key instead of storing null; the set returned by remove or put
     * replaces the field each time.
     */
    private void putAttribute(CellElementAttribute key, Object attr) {
        // shared attributes answer put with a changed copy, plain ones change in place
        optionalAttributes = attr == null ? optionalAttributes.remove(key) : optionalAttributes.put(key, attr);
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return (NameJavaScriptGroup) optionalAttributes.get(CellElementAttribute.HYPERLINK);
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        putAttribute(CellElementAttribute.HYPERLINK, group);
    }

    public CellGUIAttr getCellGUIAttr() {
        return (CellGUIAttr) optionalAttributes.get(CellElementAttribute.CELL_GUI_ATTR);
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        putAttribute(CellElementAttribute.CELL_GUI_ATTR, cellGUIAttr);
    }

    public CellPageAttr getCellPageAttr() {
        return cellPageAttr;
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        this.cellPageAttr = cellPageAttr;
    }

    /**
     * The base cell has no expand attribute; DefaultTemplateCellElement returns its own.
     */
    public CellExpandAttr getCellExpandAttr() {
        return null;
    }

    /**
     * Only cells expanded in a fill-in report have sons to spread an import over; others have none.
     */
    public void doExcelImportWithUpSon(ResultECReport report, CellElement cell, int column, int row, int span) {
    }

    public void doExcelImportWithLeftSon(ResultECReport report, CellElement cell, int column, int row, int span) {
    }

    /**
     * Tags not listed below are ignored, so a subclass can handle them after calling this method.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            // Missing attributes fall back to column 0, row 0 and spans of 1, which are the values
            // writeXML leaves out.
            column = reader.getAttrAsInt("c", 0);
            row = reader.getAttrAsInt("r", 0);
            columnSpan = reader.getAttrAsInt("cs", 1);
            rowSpan = reader.getAttrAsInt("rs", 1);
            return;
        }
        String tag = reader.getTagName();
        if ("O".equals(tag)) {
            value = GeneralXMLTools.readObject(reader);
        } else if ("Style".equals(tag)) {
            style = BaseXMLUtils.readFullStyle(reader);
        } else if ("NameJavaScriptGroup".equals(tag)) {
            NameJavaScriptGroup group = new NameJavaScriptGroup();
            reader.readXMLObject(group);
            // Goes through the setter, so the group enters the optional attribute set the same way
            // a later change would.
            setNameHyperlinkGroup(group);
        } else if ("CellGUIAttr".equals(tag)) {
            CellGUIAttr attr = new CellGUIAttr();
            reader.readXMLObject(attr);
            setCellGUIAttr(attr);
        } else if ("PageExAttr".equals(tag)) {
            CellPageAttr attr = new CellPageAttr();
            reader.readXMLObject(attr);
            cellPageAttr = attr;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Column and row are always written; spans are written only when above one, matching the
        // default of 1 that readXML assumes.
        writer.attr("c", column).attr("r", row);
        if (columnSpan > 1) {
            writer.attr("cs", columnSpan);
        }
        if (rowSpan > 1) {
            writer.attr("rs", rowSpan);
        }
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
        // A style equal to the default is omitted, because a cell read without a Style child keeps
        // the default field value.
        if (style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        NameJavaScriptGroup group = getNameHyperlinkGroup();
        if (group != null) {
            group.writeXML(writer);
        }
        CellGUIAttr gui = getCellGUIAttr();
        if (gui != null) {
            gui.writeXML(writer);
        }
        if (cellPageAttr != null) {
            cellPageAttr.writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof AbstractCellElement)) {
            return false;
        }
        AbstractCellElement c = (AbstractCellElement) o;
        return column == c.column && row == c.row && columnSpan == c.columnSpan && rowSpan == c.rowSpan
                && ComparatorUtils.equals(value, c.value) && ComparatorUtils.equals(style, c.style)
                && ComparatorUtils.equals(optionalAttributes, c.optionalAttributes)
                && ComparatorUtils.equals(cellPageAttr, c.cellPageAttr);
    }

    /**
     * Uses only column and row, which equal cells share, so it agrees with equals; column 2 and
     * row 3 give 2*31+3 = 65.
     */
    public int hashCode() {
        return column * 31 + row;
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractCellElement c = (AbstractCellElement) super.clone();
        // Only XMLable values are cloned; any other value, and the style, stay shared with this
        // cell.
        if (value instanceof com.fr.stable.xml.XMLable) {
            c.value = ((com.fr.stable.xml.XMLable) value).clone();
        }
        if (cellPageAttr != null) {
            c.cellPageAttr = (CellPageAttr) cellPageAttr.clone();
        }
        // A shared attribute set is left shared, because putAttribute replaces it with a changed
        // copy; a plain set is copied so that changes on one cell do not reach the other.
        if (!(optionalAttributes instanceof SharedOptionalAttribute)) {
            c.optionalAttributes = (OptionalAttribute) optionalAttributes.clone();
        }
        return c;
    }

    /**
     * A copy of this cell placed at the given position with the given spans.
     */
    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        // Spans pass through the setters, so a requested span of 0 becomes 1.
        AbstractCellElement c = (AbstractCellElement) clone();
        c.setColumn(column);
        c.setRow(row);
        c.setColumnSpan(columnSpan);
        c.setRowSpan(rowSpan);
        return c;
    }

    public String toString() {
        // For example, a DefaultTemplateCellElement at column 2, row 3 holding 5 prints as
        // DefaultTemplateCellElement[2,3]=5.
        return getClass().getSimpleName() + "[" + column + "," + row + "]=" + value;
    }
}
