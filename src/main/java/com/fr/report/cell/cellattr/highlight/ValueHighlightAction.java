/*
 * A highlight action that replaces the cell's value with a stored object, which may be a formula.
 * action resolves the object through the inherited getActionResult, by default with
 * EvalFormulaAction.EVAL_STRING. Dependency analysis follows the object when it is a BaseFormula
 * or provides its own dependencies. The object is written to and read from XML as an O element.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseFormula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 高亮操作、给单元格赋值
 */
public class ValueHighlightAction extends AbstractHighlightAction {
	
	/**
	 * This is the value to assign. It may be a plain value, a formula, or null.
	 */
	private Object obj;
	
	/**
	 * Constructor
	 */
	public ValueHighlightAction() {
		super();
	}
	
	/**
	 * 生成一个值高亮操作对象
	 * @param obj 值
	 */
	public ValueHighlightAction(Object obj) {
		this.obj = obj;
	}
	
	/**
	 * 指定给单元格赋的值
	 * @return 给单元格赋的值
	 */
	public Object getValue() {
		return obj;
	}
	
	public void setValue(Object value) {
		this.obj = value;
	}
		
	/**
	 * 给单元格赋值.
	 * @param cellElement 单元格
	 * @param ca 运算器
	 */
	public void action(CellElement cellElement, CalculatorProvider ca) {
		// The two-argument form always uses EVAL_STRING; callers that need another mode call the
		// three-argument form.
		this.action(cellElement, ca, EvalFormulaAction.EVAL_STRING);
	}

    public void action(CellElement cellElement, CalculatorProvider ca, EvalFormulaAction v) {
        if (cellElement == null) {
            return;
        }
        
        // The cell gets whatever getActionResult yields for obj in mode v, which for a formula is
        // not necessarily obj itself.
        cellElement.setValue(getActionResult(cellElement, ca, v, obj));
    }
		
	/**
	 * 分析依赖关系.
	 * @param cal 运算器
	 * @param dependence 依赖分析工具
	 * @param cr 所在位置
	 */
    public void analyzeCorrelative(CalculatorProvider cal, ExTool dependence, ColumnRow cr) {
        // Only BaseFormula values are analysed. The relation flag is switched on only while the
        // formula's text runs at position cr, then switched off again.
        if (obj instanceof BaseFormula) {
            dependence.setCreateRelation(true);
            cal.exStatement(cr, ((BaseFormula) obj).getPureContent());
            dependence.setCreateRelation(false);
        }
    }

	/**
	 * 读取XML.
	 * @param reader XML读取流
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("O".equals(reader.getTagName())) {
				setValue(GeneralXMLTools.readObject(reader));
			}
		}
	}

	/**
	 * 输出XML.
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The value is written even when it is null; how null is encoded is left to
		// GeneralXMLTools.
		GeneralXMLTools.writeObject(writer, getValue());
	}

	/**
	 * 判断两个赋值高亮操作是否相同
	 * @param o 赋值高亮操作
	 * @return 相同返回true
	 */
	public boolean equals(Object o) {
		return o instanceof ValueHighlightAction
					&& super.equals(o)
					&& ComparatorUtils.equals(obj, ((ValueHighlightAction) o).obj);
	}
	

	public String[] dependence(CalculatorProvider cal) {
		// A value that does not provide its own dependencies falls back to the parent class's
		// result.
		if(!(this.obj instanceof DependenceProvider)) {
			return super.dependence(cal);
		} else {
			return ((DependenceProvider)this.obj).dependence(cal);
		}
	}
	
}
