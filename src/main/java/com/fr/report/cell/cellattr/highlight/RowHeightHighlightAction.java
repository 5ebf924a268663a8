/*
 * A highlight action that sets the height of every row the matched cell covers to one stored UNIT
 * value. It does this through the ElementCase that the calculator exposes under ElementCase.KEY.
 * In XML the height is the i attribute of a RowHeight element, stored in FU, and older files are
 * read as OLDPIX values.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 *  高亮操作，调整行高
 */
public class RowHeightHighlightAction extends AbstractHighlightAction {
	
	/**
	 * The height defaults to zero, and a height that is not above zero is not written to XML.
	 */
	private UNIT rowHeight = UNIT.ZERO;
	
	/**
	 * Constructor
	 * 
	 */
	public RowHeightHighlightAction() {
		
	}
	
	/**
	 * 根据给定的行高设置，生产一个新的调整行高的高亮操作.
	 * @param h 行高
	 */
	public RowHeightHighlightAction(UNIT h) {
		this.rowHeight = h;
	}
	
	/**
	 * 获取该行高亮操作的高度.
	 * @return 高亮操作调整的行高
	 */
	public UNIT getRowHeight() {
		return rowHeight;
	}
	
	public void setRowHeight(UNIT actionRowHeight) {
		this.rowHeight = actionRowHeight;
	}

	/**
	 * 根据指定高度调整行高.
	 * @param cellElement 单元格
	 * @param ca 运算器
	 */
	public void action(CellElement cellElement, CalculatorProvider ca) {
		if(cellElement != null && ca != null) {
			// The calculator must carry the ElementCase. Without it the action logs an error and
			// changes nothing. A null cell or null calculator is skipped silently.
			ElementCase reportElementCase = (ElementCase)ca.getAttribute(ElementCase.KEY);
			if (reportElementCase == null) {
				FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_RowCol"));
				return;
			}
			
			//修改高亮操作目标行的行高
			int row = cellElement.getRow();
			// row2 is exclusive, so a cell at row 5 with a row span of 3 sets rows 5, 6 and 7. A
			// span of 0 would set no rows.
			int row2 = row + cellElement.getRowSpan();
			for (int i = row; i < row2; i++) {
				reportElementCase.setRowHeight(i, rowHeight);
			}
		}
	}
	
	/**
	 * 读取XML.
	 * @param reader XML读取流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("RowHeight".equals(reader.getTagName())) {
				// Newer files store FU as a long, while older ones store an int that is wrapped in
				// OLDPIX. A missing i attribute gives a zero height.
				if(reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION()){
					this.setRowHeight(FU.getInstance(reader.getAttrAsLong("i", 0L)));
				} else {
					this.setRowHeight(new OLDPIX(reader.getAttrAsInt("i", 0)));
				}
			}
		}
	}

	/**
	 * 输出XML.
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
        // Only a height above zero is written, converted to FU. Otherwise the RowHeight element is
        // left out and reading back keeps UNIT.ZERO.
        if (rowHeight.more_than_zero()) {
            writer.startTAG("RowHeight").attr("i", rowHeight.toFU()).end();
        }
	}

	/**
	 * 检测两次高亮操作是否相同
	 * @param o 比较对象
	 * @return 相等则返回true
	 */
	public boolean equals(Object o) {
		return o instanceof RowHeightHighlightAction
					&& super.equals(o)
					&& ComparatorUtils.equals(this.rowHeight, ((RowHeightHighlightAction) o).rowHeight);
	}
}
