/*
 * Result-side poly report: blocks are read back as ClippedPolyPage, the book is held as a
 * ResultWorkBook, and pages are built by objects looked up by marker name through StableFactory.
 * It has no grid of its own, so the row and column counts are zero, the size lists and cell
 * iterator are null, and recalculate does nothing.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageGeneratorProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.stable.bridge.StableFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractResPolyReport extends AbstractPolyReport implements ResultReport{
	
	public ClippedPolyPage getClippedPolyBlock(int index){
		// Throws ClassCastException if the block at that index is of another type; an out-of-range
		// index yields null.
		return (ClippedPolyPage)super.getBlock(index);
	}


	public void recalculate(Report templateReport, Map reservedVars) {

	}

	/**
	 * 设置工作薄
	 */
	public void setResultWorkBook(ResultWorkBook resultWorkBook){
		setBook(resultWorkBook);
	}

	/**
	 * 获取工作薄
	 */
	public ResultWorkBook getResultWorkBook(){
		return (ResultWorkBook)super.getBook();
	}
	

	public ReportPageAttrProvider getReportPageAttr(){
		return null;
	}
	
	public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting){
		// Keys "0" and "1" pair, in order, with this report and the paper setting passed in the
		// lookup below.
		HashMap classTypeMap = new HashMap();
        classTypeMap.put("0", AbstractResPolyReport.class);
        classTypeMap.put("1", PaperSettingProvider.class);
		PageGeneratorProvider generator = StableFactory.getMarkedInstanceObjectFromClass("PolyReportPageGenerator", new Object[]{this, paperSetting}, classTypeMap, PageGeneratorProvider.class);
		// A second lookup receives the generator's pages together with false.
		return StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{generator.getReportPages(),Boolean.valueOf(false)}, PageSetProvider.class);
	}


	public int getRowCount() {
		return 0;
	}


	public int getColumnCount() {
		return 0;
	}


	public DynamicUnitList getRowHeightList_DEC() {
		return null;
	}


	public DynamicUnitList getColumnWidthList_DEC() {
		return null;
	}


	public Iterator cellIterator() {
		return null;
	}
	
}
