package com.fr.report.worksheet;
import com.fr.stable.unit.UNIT;
import com.fr.report.report.ECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.data.TableDataSource;

import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.write.ReportWriteAttr;
import java.util.Iterator;

public class WorkSheet extends AbstractElementCase implements TemplateElementCase, TemplateReport, ECReport {

    public Object getTableDataSource() {
        return null;
    }

    public boolean getTemplateReport() {
        return false;
    }

    public WorkSheetAttr getWorkSheetAttr() {
        return null;
    }

    public Object cloneWithoutCellCase(AbstractResECWorkSheet abstractResECWorkSheet) {
        return null;
    }

    public TableDataSource getBook() {
        return null;
    }

    public AbstractElementCase getBlock() {
        return null;
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        return null;
    }

    public Object getLayerReportAttr() {
        return null;
    }

    public T getAttributeTarget(String string) {
        return null;
    }

    public void addAttributeTarget(ReportWriteAttr reportWriteAttr) {
    }

    public Iterator floatIterator() {
        return null;
    }

    public Iterator<TemplateCellElement> cellIterator() {
        return null;
    }

    public int getColumnCount() {
        return 0;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }

    public TableDataSource getTemplateWorkBook() {
        return null;
    }

    public int getRowCount() {
        return 0;
    }

    public TemplateCellElement getTemplateCellElement(int i, int i2) {
        return null;
    }

    public long getRowHeight(int i) {
        return 0L;
    }

    public void copyReadOnlyAttr(PageRWorkSheet pageRWorkSheet) {
    }

    public UNIT getColumnWidth(int i) {
        return null;
    }

    public Iterator getRow(int i) {
        return null;
    }

    public static class T {
    }
}
