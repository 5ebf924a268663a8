/*
 * Template cell that adds expansion, highlight, present, widget, privilege control and insert
 * policy settings to the base cell. Its XML, equality and copy methods run the AbstractCellElement
 * version first and then deal with their own attributes. The base therefore handles position,
 * value, style and the optional attributes, while this class handles only its own child tags.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * The cell of a template sheet.
 */
public class DefaultTemplateCellElement extends AbstractCellElement implements TemplateCellElement {

    private CellExpandAttr cellExpandAttr;
    private HighlightGroup highlightGroup;
    private Present present;
    private Widget widget;
    private CellPrivilegeControl cellPrivilegeControl;
    private CellInsertPolicyAttr cellInsertPolicyAttr;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        super(column, row);
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        super(column, row, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        super(column, row, columnSpan, rowSpan, value);
    }

    public CellExpandAttr getCellExpandAttr() {
        return cellExpandAttr;
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        this.cellExpandAttr = cellExpandAttr;
    }

    public HighlightGroup getHighlightGroup() {
        return highlightGroup;
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        this.highlightGroup = highlightGroup;
    }

    public Present getPresent() {
        return present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }

    public CellPrivilegeControl getCellPrivilegeControl() {
        return cellPrivilegeControl;
    }

    public void setCellPrivilegeControl(CellPrivilegeControl cellPrivilegeControl) {
        this.cellPrivilegeControl = cellPrivilegeControl;
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return cellInsertPolicyAttr;
    }

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr) {
        this.cellInsertPolicyAttr = cellInsertPolicyAttr;
    }

    /**
     * super.readXML handles the start tag and the base child tags first; the early return skips
     * the start tag, which carries none of the tags below.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        // Each recognised tag replaces its field with a freshly read object; other tags, including
        // those the base already handled, fall through.
        if ("Expand".equals(tag)) {
            CellExpandAttr attr = new CellExpandAttr();
            reader.readXMLObject(attr);
            cellExpandAttr = attr;
        } else if ("HighlightList".equals(tag)) {
            HighlightGroup group = new HighlightGroup();
            reader.readXMLObject(group);
            highlightGroup = group;
        } else if ("Present".equals(tag)) {
            present = ReportXMLUtils.readPresent(reader);
        } else if ("Widget".equals(tag)) {
            // The object read is kept only if it is a Widget; anything else is dropped and the
            // previous widget stays.
            Object w = GeneralXMLTools.readXMLable(reader);
            if (w instanceof Widget) {
                widget = (Widget) w;
            }
        } else if ("CellInsertPolicy".equals(tag)) {
            CellInsertPolicyAttr attr = new CellInsertPolicyAttr();
            reader.readXMLObject(attr);
            cellInsertPolicyAttr = attr;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Base content comes first, so the start-tag attributes and base children come before
        // these children.
        super.writeXML(writer);
        if (cellExpandAttr != null) {
            cellExpandAttr.writeXML(writer);
        }
        if (highlightGroup != null) {
            highlightGroup.writeXML(writer);
        }
        if (present != null) {
            // Present and widget are written under the Present and Widget tags that readXML looks
            // for.
            GeneralXMLTools.writeXMLable(writer, present, "Present");
        }
        if (widget != null) {
            GeneralXMLTools.writeXMLable(writer, widget, "Widget");
        }
        if (cellInsertPolicyAttr != null) {
            cellInsertPolicyAttr.writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        // Both the base fields and the attributes below must match; hashCode stays the base one,
        // which still agrees because equal cells share column and row.
        if (!(o instanceof DefaultTemplateCellElement) || !super.equals(o)) {
            return false;
        }
        DefaultTemplateCellElement c = (DefaultTemplateCellElement) o;
        return ComparatorUtils.equals(cellExpandAttr, c.cellExpandAttr)
                && ComparatorUtils.equals(highlightGroup, c.highlightGroup)
                && ComparatorUtils.equals(present, c.present)
                && ComparatorUtils.equals(widget, c.widget)
                && ComparatorUtils.equals(cellInsertPolicyAttr, c.cellInsertPolicyAttr);
    }

    public Object clone() throws CloneNotSupportedException {
        // The base clone shares these attributes, so each non-null one is cloned to keep edits on
        // the copy from reaching this cell.
        DefaultTemplateCellElement c = (DefaultTemplateCellElement) super.clone();
        if (cellExpandAttr != null) {
            c.cellExpandAttr = (CellExpandAttr) cellExpandAttr.clone();
        }
        if (highlightGroup != null) {
            c.highlightGroup = (HighlightGroup) highlightGroup.clone();
        }
        if (present != null) {
            c.present = (Present) present.clone();
        }
        if (widget != null) {
            c.widget = (Widget) widget.clone();
        }
        if (cellInsertPolicyAttr != null) {
            c.cellInsertPolicyAttr = (CellInsertPolicyAttr) cellInsertPolicyAttr.clone();
        }
        return c;
    }
}
