/*
 * A highlight action that sets page-break flags on a cell's CellPageAttr, chosen by one of five
 * int codes. action always installs a new or cloned CellPageAttr on the cell before changing it.
 * The code is stored in XML as the i attribute of a P element.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 高亮操作 加分页
 */
public class PageHighlightAction extends AbstractHighlightAction {
	//无分页
	public static final int NO_PAGE			= 0;
	//在行后
	public static final int AFTER_ROW 		= 1;
	//在行前
	public static final int BEFORE_ROW  	= 2;
	//在列后
	public static final int AFTER_COL  		= 3;
	//在列前
	public static final int BEFORE_COL 		= 4;
	//初始无分页
	private int page				= NO_PAGE;
	
	/** 
	 * Constructor
	 */
	public PageHighlightAction() {
		//do nothing.
	}
	
	/**
	 * 构建一个指定Page的PageHighlightAction
	 * @param page 分页
	 */
	public PageHighlightAction(int page) {
		// The code is not validated. A value outside 0..4 makes action change no flags (it only
		// installs the copied attribute), and writeXML then omits it.
		this.page = page;
	}
	
	/**
	 * 获取该分页操作的分页标志.
	 * @return 分页标志
	 */
	public int getPage() {
		return page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	/**
	 * 给单元格加分页.
	 * @param cellElement 单元格对象
	 * @param ca 运算器
	 */
	public void action(CellElement cellElement, CalculatorProvider ca) {
		//获取CellPageAttr,若没有则创建新的,修改对应的标志
		CellPageAttr cpa = cellElement.getCellPageAttr();
		// A cell with no page attribute gets a new one, which is attached before its flags are
		// set.
		if (cpa == null) {
			cpa = new CellPageAttr();
			cellElement.setCellPageAttr(cpa);
		} else {//复制新的CellPageAttr,设置回去
			try {
				// Cloning before changing leaves the object the cell held before untouched. If
				// clone fails, cpa still points at that original object, so it is modified in
				// place.
				cpa = (CellPageAttr)cpa.clone();
			} catch (CloneNotSupportedException e) {
				//do nothing.
			}
			cellElement.setCellPageAttr(cpa);
		}
		
		// NO_PAGE clears all four flags, while each other code only sets its own flag, so flags
		// that were already true stay true. For example, a cell with page-after-row and a
		// BEFORE_ROW highlight ends up with both flags set.
		switch (page) {
			case NO_PAGE :
				cpa.setPageAfterRow(false);
				cpa.setPageBeforeRow(false);
				cpa.setPageAfterColumn(false);
				cpa.setPageBeforeColumn(false);
				break;
			case AFTER_ROW :
				cpa.setPageAfterRow(true);
				break;
			case BEFORE_ROW :
				cpa.setPageBeforeRow(true);
				break;
			case AFTER_COL :
				cpa.setPageAfterColumn(true);
				break;
			case BEFORE_COL :
				cpa.setPageBeforeColumn(true);
				break;
		}
		
	}
	
	/**
	 * 读取XML.
	 * @param reader XML读取流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("P".equals(reader.getTagName())) {
				// A P tag without an i attribute reads as 0, which is NO_PAGE.
				setPage(reader.getAttrAsInt("i", 0));
			}
		}
	}

	/**
	 * 输出XML.
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
        // Only codes 0 through 4 are written. Any other value produces no P element, so reading
        // the file back keeps the default NO_PAGE.
        if (this.page >= 0 && this.page <= 4) {
            writer.startTAG("P").attr("i", this.page).end();
        }
	}

	/**
	 * 检测两个对象是否相等.
	 * @param o 比较对象
	 * @return 如果相等返回true
	 */
	public boolean equals(Object o) {
		return o instanceof PageHighlightAction 
						&& super.equals(o)
						&& this.page == ((PageHighlightAction)o).page;
	}
}
