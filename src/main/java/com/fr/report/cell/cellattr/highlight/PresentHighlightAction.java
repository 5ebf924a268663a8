package com.fr.report.cell.cellattr.highlight;

import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.EvalFormulaAction;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * 驱动高亮操作
 */
public class PresentHighlightAction extends AbstractHighlightAction {

	private Present present;
	private Object obj;//没有Present时使用的值，可以是公式.
	
	/**
	 * Constructor
	 */
	public PresentHighlightAction() {

	}

	public PresentHighlightAction(Object o) {
		this.obj = o;
	}
	
	/**
	 * 构造函数
	 * @param present 高亮的展现方式
	 */
	public PresentHighlightAction(Present present) {
		this.present = present;
	}

	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]获取高亮Action对单元格的驱动Present. <br>
	 * @return 高亮Action对单元格的驱动Present
	 */
	public Present getPresent() {
		return this.present;
	}
	
	public Object getValue() {
		// A present takes precedence over the plain value; obj is only returned when no present is
		// set.
		return this.present == null ? this.obj : this.present.getPresentPrototype();
	}
	
	public void setValue(Object obj) {
		this.obj = obj;
	}
	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]设置高亮Action对单元格的驱动Present. <br>
	 * @param present: [功能]表示将会给单元格设置的驱动Present <br>
	 */
	public void setPresent(Present present) {
		this.present = present;
	}
	
	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]高亮对一个驱动Present的操作. <br>
	 * @param cellElement: [功能]引发高亮操作的目标单元格<br>
	 * @param ca: [功能]计算器<br>
	 */
	public void action(CellElement cellElement, CalculatorProvider ca) {
		// With no cell, or with neither a present nor a value, nothing happens.
		if(cellElement == null || (this.present == null && obj == null)) {
			
		} else if(!(cellElement instanceof DynamicAttrElem)) {
			// Only dynamic-attribute cells can take a present; for other cells the action only
			// logs an error.
			FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_Current_Not_Support"));
		} else if(this.present != null) {
			((DynamicAttrElem)cellElement).setPresent(present);
		} else {
			// Without a present the stored value, possibly a formula, is evaluated and written
			// into the cell.
			this.action(cellElement, ca, EvalFormulaAction.EVAL_STRING);
		}
	}

	public void action(CellElement elem, CalculatorProvider provider, EvalFormulaAction action) {
		if (elem == null) {
			return;
		}
		
		elem.setValue(getActionResult(elem, provider, action, obj));
	}
	
	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]检测高亮操作对引用单元格的依赖关系. <br>
	 * @param cal: [功能]运算器<br>
	 * @param dependence: [功能]依赖检测工具<br>
	 * @param cr: [功能]所在位置<br>
	 */
    @Override
    public void analyzeCorrelative(CalculatorProvider cal, ExTool dependence, ColumnRow cr) {
        if (this.present != null) {
            present.analyzeCorrelative(cal, dependence, cr);
        } else if (this.obj instanceof FormulaProvider) {
            // Relation creation is switched on only while the formula is evaluated, so that
            // evaluation records dependencies on cr.
            dependence.setCreateRelation(true);
            cal.exStatement(cr, ((FormulaProvider) obj).getPureContent());
            dependence.setCreateRelation(false);
        }
    }
	
	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]克隆当前的实例. <br>
	 * @return: 当前对象的复制 <br>
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PresentHighlightAction pha = (PresentHighlightAction)super.clone();
		if (present != null) {
			// obj is not cloned, so the clone shares it with this action.
			pha.present = (Present)present.clone();
		}
		return pha;
	}

	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]从给定的XML流中读取该高亮操作实例. <br>
	 * @param reader: [功能]表示给定的XML流<br>
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Present".equals(tagName)) {
				this.setPresent(ReportXMLUtils.readPresent(reader));
			} else if ("O".equals(tagName)) {
				this.setValue(GeneralXMLTools.readObject(reader));
			}
		}
	}

	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]输出XML数据流. <br>
	 * @param writer: [功能]XML输出流<br>
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// With neither a present nor a value nothing is written, and reading that back leaves both
		// null.
		if(this.present == null && obj == null) {
			
		} else if(null != present) {
			GeneralXMLTools.writeXMLable(writer, this.present, "Present");
		} else {
			GeneralXMLTools.writeObject(writer, getValue());
		}
	}

	/**
	 * Class: PresentHighlightAction <br>
	 * Role: [功能]判断给定的两个实例是否相等. <br>
	 * @param o: [功能]表示要做比较的另一个驱动高亮操作<br>
	 * @return: 如果两个实例是相等的，则返回真，否则返回假 <br>
	 */
	public boolean equals(Object o) {
		return o instanceof PresentHighlightAction
							&& super.equals(o)
							&& ComparatorUtils.equals(this.present, ((PresentHighlightAction)o).present)
							&& ComparatorUtils.equals(this.obj, ((PresentHighlightAction)o).obj);
	}

	
	/**
	 * 获取高亮操作的依赖.
	 * @param cal 运算器
	 * @return 依赖
	 */
	public String[] dependence(CalculatorProvider cal) {
		// The present's dependencies are used first, then the value's when it can report them;
		// otherwise the inherited result is returned.
		if(this.present == null && !(this.obj instanceof DependenceProvider)) {
			return super.dependence(cal);
		} else {
			return this.present == null ? ((DependenceProvider)this.obj).dependence(cal) : this.present.dependence(cal);
		}
	}
	
	public int getValueIndex() {
		// 1 when a present is set, 0 when only the plain value is in use.
		return this.present != null ? 1 : 0;
		
	}
}
