/*
 * A template sheet that holds its cells, page attributes, column layout, layered-execution
 * settings and a tag-keyed set of plug-in attribute targets, and turns them into a result report.
 * The book it belongs to serves both as its FineBook and as its table data source. XML reading and
 * writing go through the superclass first and then handle this class's own elements. Column or row
 * changes are applied by the superclass and then passed on to each attribute target.
 */
package com.fr.report.worksheet;

import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.ReportHF;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.extension.AttributeTarget;
import com.fr.report.extension.AttributeTargetPool;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A sheet of a template book made of one element case: its cells, page settings with headers
 * and footers, the column layout (WorkSheetAttr), privileges, and the attribute targets plug-in
 * parts attach (such as the fill-in submit settings).
 */
public class WorkSheet extends AbstractECWorkSheet implements TemplateElementCase, TemplateReport, ECReport {

    /**
     * Set by the owning book; getBook and getTableDataSource both return it, so both are null
     * until it is set.
     */
    private TemplateWorkBook templateWorkBook;
    private WorkSheetAttr workSheetAttr;
    private WorkSheetPrivilegeControl workSheetPrivilegeControl;
    private XMLable layerReportAttr;
    /**
     * Keyed by each target's xmlTag, so a second target with the same tag replaces the first;
     * insertion order is the order writeXML writes them out.
     */
    private Map<String, AttributeTarget> attributeTargets = new LinkedHashMap<String, AttributeTarget>();

    public WorkSheet() {
        super();
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // The cast holds only if the stored cell is a TemplateCellElement; a null cell passes
        // through as null.
        return (TemplateCellElement) getCellElement(column, row);
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) removeCellElement(column, row);
    }

    public void addCellElement(TemplateCellElement cell) {
        super.addCellElement(cell);
    }

    public void addCellElement(TemplateCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    public boolean removeCellElement(TemplateCellElement cell) {
        return super.removeCellElement(cell);
    }

    /**
     * Executes the sheet with the actor: the cells expand over the table data into a result
     * sheet.
     */
    public ResultReport execute(Map<String, Object> parameterMap, Actor actor) {
        // A new ReportContext2 is made on every call from this sheet and the given parameter map;
        // the result is what its execute returns for the actor.
        return new ReportContext2(this, parameterMap).execute(actor);
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return templateWorkBook;
    }

    public void setTemplateWorkBook(TemplateWorkBook templateWorkBook) {
        this.templateWorkBook = templateWorkBook;
    }

    public FineBook getBook() {
        return templateWorkBook;
    }

    public TableDataSource getTableDataSource() {
        return templateWorkBook;
    }

    public ReportAttrSet getReportAttrSet() {
        return reportAttrSet;
    }

    public void setHeader(int reportPageType, ReportHF header) {
        // Delegates to the inherited reportAttrSet, so after readXML meets a ReportAttrSet element
        // this writes into the newly read set.
        reportAttrSet.setHeader(reportPageType, header);
    }

    public void setFooter(int reportPageType, ReportHF footer) {
        reportAttrSet.setFooter(reportPageType, footer);
    }

    public WorkSheetAttr getWorkSheetAttr() {
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return workSheetPrivilegeControl;
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl workSheetPrivilegeControl) {
        this.workSheetPrivilegeControl = workSheetPrivilegeControl;
    }

    /**
     * The layered (row by row, on demand) execution settings; null for a normal sheet.
     */
    public XMLable getLayerReportAttr() {
        return layerReportAttr;
    }

    public void setLayerReportAttr(XMLable layerReportAttr) {
        this.layerReportAttr = layerReportAttr;
    }

    public <T extends AttributeTarget> T getAttributeTarget(String xmlTag) {
        // Unchecked cast: returns null when no target has the tag, and a wrong T fails only where
        // the caller uses the result.
        return (T) attributeTargets.get(xmlTag);
    }

    public void addAttributeTarget(AttributeTarget target) {
        attributeTargets.put(target.xmlTag(), target);
    }

    public void removeAttributeTarget(String xmlTag) {
        attributeTargets.remove(xmlTag);
    }

    public Object __mod_column_row(com.fr.general.data.MOD_COLUMN_ROW mod) {
        // The superclass applies the change first; each attribute target then gets the same change
        // with this sheet, and only the superclass's result is returned.
        Object result = super.__mod_column_row(mod);
        for (AttributeTarget target : attributeTargets.values()) {
            target.__mod_column_row(mod, this);
        }
        return result;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Called for each node; anything but a child element, and any child tag not matched below,
        // is left to the superclass alone.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ReportAttrSet".equals(tag)) {
            ReportAttrSet set = new ReportAttrSet();
            reader.readXMLObject(set);
            reportAttrSet = set;
        } else if ("WorkSheetAttr".equals(tag)) {
            WorkSheetAttr attr = new WorkSheetAttr();
            reader.readXMLObject(attr);
            workSheetAttr = attr;
        } else if ("LayerReportAttr".equals(tag)) {
            layerReportAttr = GeneralXMLTools.readXMLable(reader);
        } else if ("AttributeTarget".equals(tag)) {
            String xmlTag = reader.getAttrAsString("tag", null);
            // The pool builds a target for the tag attribute; when it returns null the element's
            // content is not read and nothing is added.
            final AttributeTarget target = AttributeTargetPool.createAttributeTarget(xmlTag);
            if (target != null) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        target.readXML(r);
                    }
                });
                addAttributeTarget(target);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written without a null check, so reportAttrSet must be non-null here; the other parts
        // are optional.
        reportAttrSet.writeXML(writer);
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
        if (layerReportAttr != null) {
            GeneralXMLTools.writeXMLable(writer, layerReportAttr, "LayerReportAttr");
        }
        for (AttributeTarget target : attributeTargets.values()) {
            // Each target is wrapped in an AttributeTarget element whose tag attribute is what
            // readXML hands to the pool, so a written sheet reads back into the same targets when
            // the pool knows each tag.
            writer.startTAG("AttributeTarget").attr("tag", target.xmlTag());
            target.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object o) {
        // Only superclass state and workSheetAttr are compared; privileges, the layer attribute,
        // attribute targets and the book do not affect equality.
        return o instanceof WorkSheet && super.equals(o)
                && ComparatorUtils.equals(workSheetAttr, ((WorkSheet) o).workSheetAttr);
    }

    public Object clone() throws CloneNotSupportedException {
        WorkSheet c = (WorkSheet) super.clone();
        if (workSheetAttr != null) {
            // workSheetAttr gets its own clone, so layout edits on the copy don't reach the
            // original.
            c.workSheetAttr = (WorkSheetAttr) workSheetAttr.clone();
        }
        // A new map, so adding or removing targets on the copy leaves the original's map alone,
        // but the AttributeTarget objects are shared by both.
        c.attributeTargets = new LinkedHashMap<String, AttributeTarget>(attributeTargets);
        return c;
    }
}
