/*
 * Keeps a poly report as an ordered list of blocks, together with a ReportAttrSet holding page
 * settings, headers and footers, and a worksheet privilege control created on demand. Blocks are
 * added, found by index or by name, and removed here. readXML rebuilds the list from Block child
 * tags in document order, and writeXML writes the settings, then the blocks, then the privilege
 * control. Subclasses can change how each block is written by passing their own BlockWriter. clone
 * copies the blocks, settings and privilege control deeply.
 */
package com.fr.report.poly;

import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.block.Block;
import com.fr.report.core.ReportHF;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportAttrSet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用于存储调整块的报表结构
 */
@SuppressWarnings("ALL")
public abstract class AbstractPolyReport implements Report {

	private ReportAttrSet reportAttrSet = new ReportAttrSet();

	private FineBook book;
	/**
	 * Blocks in insertion order, which is also the order they are written to XML.
	 */
	private List blockList = new ArrayList(1);

	//报表级的权限控制
	private WorkSheetPrivilegeControl workSheetPrivilegeControl;

	/**
	 *  Block 有多种类型，所以不可计算
	 * @return boolean
	 */
	public boolean isElementCaseReport() {
		return false;
	}

	public TableDataSource getTableDataSource() {
		// The book also serves as the table data source and is null until setBook is called.
		return book;
	}

	/**
	 * addBlock
	 * @param block Block
	 */
	public void addBlock(Block block) {
		blockList.add(block);
	}

	/**
	 * blockCount
	 * @return int
	 */
	public int getBlockCount() {
		return blockList.size();
	}

	/**
	 * getBlock
	 * @param index int
	 * @return Block
	 */
	public Block getBlock(int index) {
		// An out-of-range index gives null instead of an exception.
		if (index < 0 || index > blockList.size() - 1) {
			return null;
		}

		return (Block)blockList.get(index);
	}

	/**
	 * 根据BlockName得到blockName对应的block,没有则返回null
	 * @param blockName 砖块名
	 * @return Block
	 */
	public Block getBlockByName(String blockName) {
		int size = getBlockCount();
		// Linear scan that returns the first block whose name matches.
		for (int i = 0; i < size; i++) {
			Block b = getBlock(i);
			if (ComparatorUtils.equals(b.getBlockName(), blockName)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * removeBlock
	 * @param block Block
	 */
	public void removeBlock(Block block) {
		// List.remove uses equals, so the first equal block is removed, which may be a different
		// instance from the one passed.
		blockList.remove(block);
	}

	public Iterator iteratorOfElementCase() {
		// Builds a new list, so later changes to the blocks do not affect the returned iterator;
		// only blocks whose isCells is true are included.
		List blockList = new ArrayList();

		int size = getBlockCount();
		for (int i = 0; i < size; i++) {
			Block block = getBlock(i);
			if (block.isCells()) {
				blockList.add(block);
			}
		}

		return blockList.iterator();
	}

	public FineBook getBook() {
		return book;
	}

	protected void setBook(FineBook book) {
		this.book = book;
	}

	//获得报表的页面属性
	public ReportSettingsProvider getReportSettings() {
		return reportAttrSet.getReportSettings();
	}

	//设置报表的页面属性
	public void setReportSettings(ReportSettingsProvider attr) {
		reportAttrSet.setReportSettings(attr);
	}

	//获得第index个报表页眉
	public ReportHFProvider getHeader(int index) {
		return reportAttrSet.getHeader(index);
	}

	public void setHeader(int index, ReportHF header) {
		reportAttrSet.setHeader(index, header);
	}

	//获得第index个报表页脚
	public ReportHFProvider getFooter(int index) {
		return reportAttrSet.getFooter(index);
	}

	public void setFooter(int index, ReportHF footer) {
		reportAttrSet.setFooter(index, footer);
	}


	/**
	 * 返回报表的控制类
	 */
	public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
		//为空时新建一个
		if(workSheetPrivilegeControl == null){
			// Created lazily, so this getter never returns null.
			workSheetPrivilegeControl = new WorkSheetPrivilegeControl();
		}
		return workSheetPrivilegeControl;
	}

	/**
	 * 设置报表的控制类
	 */
	public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl privilegeControl){
		this.workSheetPrivilegeControl = privilegeControl;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The attribute phase clears the existing blocks, so reading into a report that
			// already has blocks replaces them instead of appending.
			blockList.clear();
		}

		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if (tag.equals("Version")) {
				String value = null;
				if ((value = reader.getElementValue()) != null) {
					// Throws NumberFormatException if the version text is not a number.
					reader.getXMLVersion().setVersion(Double.parseDouble(value));
				}
			} else if ("StyleList".equals(tag)) {
				SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
			} else if ("Block".equals(tag)) {
				Block block = (Block)GeneralXMLTools.readXMLable(reader);
				// Appended in document order.
				addBlock(block);
			} else if ("ReportAttrSet".equals(tag)) {
				// Recreated if null, then filled in place.
				if (reportAttrSet == null) {
					reportAttrSet = new ReportAttrSet();
				}
				reader.readXMLObject(reportAttrSet);
			}else if("PrivilegeControl".equals(tag)){
				// Each PrivilegeControl tag replaces whatever control was already set.
				WorkSheetPrivilegeControl workSheetPrivilegeControl = new WorkSheetPrivilegeControl();
				reader.readXMLObject(workSheetPrivilegeControl);
				this.setWorkSheetPrivilegeControl(workSheetPrivilegeControl);
			}
		}
	}

	private static class OBlockWriter implements BlockWriter {
		/**
		 * Shared default writer; it uses the same Block tag name that readXML looks for.
		 */
		private static OBlockWriter SC = new OBlockWriter();

		public void writerBlock(XMLPrintWriter writer, Block block) {
			GeneralXMLTools.writeXMLable(writer, block, "Block");
		}
	}

	/**
	 * Lets subclasses change how blocks are written through the protected writeXML.
	 */
	protected static interface BlockWriter {
		void writerBlock(XMLPrintWriter printWriter, Block block);
	}

	public void writeXML(XMLPrintWriter writer) {
		writeXML(writer, OBlockWriter.SC);
	}

	protected void writeXML(XMLPrintWriter writer, BlockWriter blockWriter) {
		if (reportAttrSet != null) {
			//用来存储reportAttrSet中的reportSettings
			reportAttrSet.writeXML(writer);
		}
		
		int count = getBlockCount();
		for (int i = 0; i < count; i++) {
			// Blocks are written in list order, which readXML restores.
			blockWriter.writerBlock(writer, getBlock(i));
		}
		
        //用来保存报表权限控制
        WorkSheetPrivilegeControl workSheetPrivilegeControl = getWorkSheetPrivilegeControl();
        // The getter creates a control on demand, so one is always written.
        if(workSheetPrivilegeControl != null){
            workSheetPrivilegeControl.writeXML(writer);
        }
	}

	public void copyReportAttr(AbstractPolyReport poly) {
		if (poly == null) {
			return;
		}

		// Shares the same ReportAttrSet object rather than copying it, so later changes show in
		// both reports.
		poly.reportAttrSet = this.reportAttrSet;
	}

	public ReportAttrSet getReportAttrSet() {
		return reportAttrSet;
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the book reference is shared; the list, settings
		// and control are replaced below.
		AbstractPolyReport poly = (AbstractPolyReport)super.clone();

		// A new list is needed, otherwise both reports would add blocks to and remove them from
		// the same one.
		poly.blockList = new ArrayList();

		int count = getBlockCount();
		for (int i = 0; i < count; i++) {
			Block block = getBlock(i);
			poly.addBlock((Block)block.clone());
		}

		if (reportAttrSet != null) {
			poly.reportAttrSet = (ReportAttrSet)reportAttrSet.clone();
		}

		// Going through the getter creates a control on the original if it had none, then clones
		// it.
		poly.setWorkSheetPrivilegeControl((WorkSheetPrivilegeControl)getWorkSheetPrivilegeControl().clone());

		return poly;
	}

	public boolean equals(Object obj) {
		// Only the settings and the blocks are compared; the book and the privilege control are
		// ignored.
		return obj instanceof AbstractPolyReport
			   && ComparatorUtils.equals(this.reportAttrSet, ((AbstractPolyReport)obj).reportAttrSet)
			   && ComparatorUtils.equals(this.blockList, ((AbstractPolyReport)obj).blockList);
	}
}
