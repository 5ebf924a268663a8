/*
 * A highlight action that, when applied, gives the cell a copy of a stored group of named
 * JavaScript hyperlinks. The same group drives dependency analysis, cloning and XML; it is written
 * as its own element and read back from a NameJavaScriptGroup child. When no group is set, action,
 * analyzeCorrelative and writeXML do nothing.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 超链高亮操作.
 */
public class HyperlinkHighlightAction extends AbstractHighlightAction {

	/**
	 * Null means no hyperlink, and each method here checks for null before using it.
	 */
	private NameJavaScriptGroup jsGroup;

	public HyperlinkHighlightAction() {
		super();
	}
	
	public HyperlinkHighlightAction(NameJavaScriptGroup jsGroup) {
		this.jsGroup = jsGroup;
	}
	
	/**
	 * 设置高亮操作的超链.
	 * @param jsGroup 超链
	 */
	public void setHyperlink(NameJavaScriptGroup jsGroup) {
		this.jsGroup = jsGroup;
	}
	
	/**
	 * 返回高亮操作，得到的超链.
	 * @return 高亮操作，得到的超链
	 */
	public NameJavaScriptGroup getHperlink() {
		return jsGroup;
	}
	
	/**
	 * 高亮操作，加超链.
	 * @param cellElement 加超链的单元格
	 * @param ca 引发高亮操作的运算器
	 */
	public void action(CellElement cellElement, CalculatorProvider ca) {
		if (cellElement != null && jsGroup != null) {
			try {
				// The cell receives a clone, so it owns its own group and later edits to that
				// cell's links cannot reach this action or other cells. If cloning fails, the
				// error is logged and no new hyperlink group is set.
				cellElement.setNameHyperlinkGroup((NameJavaScriptGroup)jsGroup.clone());
			} catch (CloneNotSupportedException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 分析高亮相关.
	 * @param cal 运算器
	 * @param dependence 依赖工具
	 * @param cr 单元格所在位置
	 */
    public void analyzeCorrelative(CalculatorProvider cal, ExTool dependence,
    							ColumnRow cr) {
    	if (jsGroup != null) {
    		// Only the hyperlink group contributes references, so when no group is set this action
    		// adds no dependencies.
    		jsGroup.analyzeCorrelative(cal, dependence, cr);
    	}
    }
	
	/**
	 * Clone.
	 * @return 克隆对象
	 * @throws CloneNotSupportedException 克隆对象不支持异常
	 */
	public Object clone() throws CloneNotSupportedException {
		HyperlinkHighlightAction hha = (HyperlinkHighlightAction)super.clone();
		if (jsGroup != null) {
			// The group is deep-copied so the clone and the original can be edited separately.
			hha.jsGroup = (NameJavaScriptGroup)jsGroup.clone();
		}
		return hha;
	}

	/**
	 * 读取XML.
	 * @param reader XML读取流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			// Other child tags are ignored. A new group is filled from the child and replaces any
			// group set earlier.
			if ("NameJavaScriptGroup".equals(reader.getTagName())) {
				NameJavaScriptGroup hp = new NameJavaScriptGroup();
				reader.readXMLObject(hp);
				setHyperlink(hp);
			}
		}
	}

	/**
	 * 输出XML.
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (jsGroup != null) {
			jsGroup.writeXML(writer);
		}
	}

	public boolean equals(Object o) {
		// super.equals is checked as well, so fields held by the parent class also take part in
		// the comparison.
		return o instanceof HyperlinkHighlightAction
					&& super.equals(o)
					&& ComparatorUtils.equals(jsGroup, ((HyperlinkHighlightAction)o).jsGroup);
	}
}
