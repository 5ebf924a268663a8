/*
 * Stands in for a workbook template owned by a ReportEntry, fetching the real template from the
 * entry only on first use and keeping it in a field. Every TemplateWorkBook call except execute,
 * clone and getReportEntry goes through that one lazily loaded instance. Execution instead goes
 * through an Actor: it first builds a ReportCache from the template, the entry, the parameters and
 * the useCache flag. It then hands that cache to the Actor together with the entry's book path to
 * obtain the result book.
 */
package com.fr.main.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.io.attr.ReportExportAttr;
import com.fr.main.AbstractImportJsCssProvider;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.fit.ReportFitAttr;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;

import java.util.Iterator;
import java.util.Map;

public class WorkBookTemplateDelegate extends AbstractImportJsCssProvider implements TemplateWorkBook{
	// 延迟从ReportEntry获取的模板
	private transient TemplateWorkBook _cacheWorkBookTemplate = null;
	/**
	 * Source of the template and of the book path; kept for the life of the delegate because
	 * execute needs both after the template has been loaded.
	 */
	private ReportEntry reportEntry;
	/**
	 * Fixed at construction and passed unchanged to actor.createReportCache on every execute.
	 */
	private boolean useCache = false;

	public WorkBookTemplateDelegate(ReportEntry reportEntry, boolean useCache) {
		this.reportEntry = reportEntry;
		this.useCache = useCache;
	}
	
	/**
	 * Loads the template from the entry on the first call and reuses it afterwards. If the entry
	 * returns null, nothing is cached, so the next call asks the entry again. Because the field is
	 * transient, a deserialized delegate starts empty and reloads from its entry.
	 */
	private TemplateWorkBook __GetCacheWorkBookTemplate(){
		if (this._cacheWorkBookTemplate == null) {
			this._cacheWorkBookTemplate = reportEntry.getWorkBookTemplate();
		}
		return this._cacheWorkBookTemplate;
	}

	/**
	 * Uses -1 as the execution flag when the caller gives none.
	 */
	@Override
	public ResultWorkBook execute(Map parameterMap, Actor actor) {
		return execute(parameterMap, actor, -1);
	}
	

	@Override
	public ResultWorkBook execute(Map parameterMap, Actor actor, int exeFlag) {
		// Loaded once here so that creating the cache and building the result both see the same
		// template instance.
		TemplateWorkBook cacheWorkBookTemplate = __GetCacheWorkBookTemplate();
		// 创建ReportCache
		ReportCache cache = actor.createReportCache(cacheWorkBookTemplate, this.reportEntry, parameterMap, this.useCache);
		return actor.getResultBookFromCacheIfNeed(cacheWorkBookTemplate, this.reportEntry.getBookPath(), cache, parameterMap, exeFlag);
	}

	/**
	 * Mutating calls like this one change the loaded template held in the cached field. The first
	 * such call also triggers the load from the entry.
	 */
	public void addReport(TemplateReport tplReport) {
		__GetCacheWorkBookTemplate().addReport(tplReport);
	}

	public void addReport(String reportName, TemplateReport tplReport) {
		__GetCacheWorkBookTemplate().addReport(reportName, tplReport);
	}

	public void clearAllTableData() {
		__GetCacheWorkBookTemplate().clearAllTableData();
	}

	public Parameter[] getParameters() {
		return __GetCacheWorkBookTemplate().getParameters();
	}

	public Report getReport(int x) {
		return __GetCacheWorkBookTemplate().getReport(x);
	}

	public int getReportCount() {
		return __GetCacheWorkBookTemplate().getReportCount();
	}

	public ECReport getElementCaseReport(int x) {
		return __GetCacheWorkBookTemplate().getElementCaseReport(x);
	}
	
	@Override
	public WorkSheet getTemplateElementCaseReport(int x) {
		return __GetCacheWorkBookTemplate().getTemplateElementCaseReport(x);
	}

	public boolean isElementCaseBook() {
		return __GetCacheWorkBookTemplate().isElementCaseBook();
	}

	public boolean isElementCaseBook(int x) {
		return __GetCacheWorkBookTemplate().isElementCaseBook(x);
	}

	public ReportExportAttr getReportExportAttr() {
		return __GetCacheWorkBookTemplate().getReportExportAttr();
	}

	public void setReportExportAttr(ReportExportAttr attr) {
		__GetCacheWorkBookTemplate().setReportExportAttr(attr);
	}

	public ReportFitAttr getReportFitAttr() {
		return __GetCacheWorkBookTemplate().getReportFitAttr();
	}

	public void setReportFitAttr(ReportFitAttr attr) {
		this.__GetCacheWorkBookTemplate().setReportFitAttr(attr);
	}

	public int getReportIndex(TemplateReport tpReport) {
		return __GetCacheWorkBookTemplate().getReportIndex(tpReport);
	}

	public String getReportName(int ii) {
		return __GetCacheWorkBookTemplate().getReportName(ii);
	}

	public ReportParameterAttr getReportParameterAttr() {
		return __GetCacheWorkBookTemplate().getReportParameterAttr();
	}

	public void setReportParameterAttr(ReportParameterAttr attr) {
		__GetCacheWorkBookTemplate().setReportParameterAttr(attr);
	}

	public ReportWebAttr getReportWebAttr() {
		return __GetCacheWorkBookTemplate().getReportWebAttr();
	}

	public void setReportWebAttr(ReportWebAttr attr) {
		__GetCacheWorkBookTemplate().setReportWebAttr(attr);
	}

	public TableData getTableData(String tabledataName) {
		return __GetCacheWorkBookTemplate().getTableData(tabledataName);
	}

	public Iterator getTableDataNameIterator() {
		return __GetCacheWorkBookTemplate().getTableDataNameIterator();
	}

	public void putTableData(String tableDataName, TableData tableData) {
		__GetCacheWorkBookTemplate().putTableData(tableDataName, tableData);
	}

	public void removeReport(String reportName) {
		__GetCacheWorkBookTemplate().removeReport(reportName);
	}

	public void removeReport(int index) {
		__GetCacheWorkBookTemplate().removeReport(index);
	}

	public void removeReports() {
		__GetCacheWorkBookTemplate().removeReports();
	}

	public void removeTableData(String tableDataName) {
		__GetCacheWorkBookTemplate().removeTableData(tableDataName);
	}

	public boolean renameTableData(String oldTableDataName, String newTableDataName) {
		return __GetCacheWorkBookTemplate().renameTableData(oldTableDataName, newTableDataName);
	}

	public void setReport(int index, TemplateReport tplReport) {
		__GetCacheWorkBookTemplate().setReport(index, tplReport);
	}

	public void setReport(int index, String reportName, TemplateReport tplReport) {
		__GetCacheWorkBookTemplate().setReport(index, reportName, tplReport);
	}

	public void setReportName(int index, String reportName) {
		__GetCacheWorkBookTemplate().setReportName(index, reportName);
	}

	/**
	 * Reading XML fills the lazily loaded template, so it first triggers the fetch from the entry
	 * rather than building a fresh template.
	 */
	public void readXML(XMLableReader reader) {
		__GetCacheWorkBookTemplate().readXML(reader);
	}

	public void writeXML(XMLPrintWriter writer) {
		__GetCacheWorkBookTemplate().writeXML(writer);
	}

	/**
	 * Delegates to the superclass clone and does no copying of its own here.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public TemplateReport getTemplateReport(int reportIndex) {
		return __GetCacheWorkBookTemplate().getTemplateReport(reportIndex);
	}

	public void apply4Parameters(Map<String, Object> request) {
		__GetCacheWorkBookTemplate().apply4Parameters(request);
	}

	/**
	 * Returns the entry without loading the template.
	 */
	public ReportEntry getReportEntry() {
		return reportEntry;
	}
	
	@Override
	public ElementCaseMobileAttr getReportMobileAttr() {
		return __GetCacheWorkBookTemplate().getReportMobileAttr();
	}

	@Override
	public void setReportMobileAttr(ElementCaseMobileAttr attr) {
		__GetCacheWorkBookTemplate().setReportMobileAttr(attr);
	}
	
	@Override
	public <T extends IOFileAttrMark> T getAttrMark(String markName) {
		return __GetCacheWorkBookTemplate().getAttrMark(markName);
	}

	@Override
	public void addAttrMark(IOFileAttrMark attr) {
		__GetCacheWorkBookTemplate().addAttrMark(attr);
	}

	@Override
	public Iterator<String> getAllMarkName() {
		return __GetCacheWorkBookTemplate().getAllMarkName();
	}
}
