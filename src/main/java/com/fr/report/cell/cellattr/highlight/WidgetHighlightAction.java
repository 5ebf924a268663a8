/*
 * A highlight action that puts a copy of a stored widget on a matched cell, or clears the cell's
 * widget when none is stored. Only cells that are WidgetAttrElem are changed, and other cells are
 * left alone. The widget is written to and read from XML as a Widget element.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 高亮操作，加widget.
 */
public class WidgetHighlightAction extends AbstractHighlightAction {
	
	/**
	 * Null has a meaning here: applying the action then removes the cell's widget.
	 */
	private Widget widget;

	/**
	 * Constructor
	 */
	public WidgetHighlightAction() {
		super();
	}
	
	/**
	 * 生成一个高亮操作，给单元格加widget
	 * @param widget 加的widget
	 */
	public WidgetHighlightAction(Widget widget) {
		this.widget = widget;
	}
		
	/**
	 * 操作，加widget
	 * @param cellElement 单元格
	 * @param ca 运算器
	 */
	public void action(CellElement cellElement, CalculatorProvider ca) {
		if(cellElement instanceof WidgetAttrElem) {
            WidgetAttrElem dynamic = (WidgetAttrElem) cellElement;
            if (widget == null) {
                // With no widget stored, the cell's widget is cleared rather than kept.
                dynamic.setWidget(null);
            } else {
                Widget clonedRep = widget;
                try {
                    // Each cell gets its own copy. If clone fails, clonedRep is still the stored
                    // original, which is then set on the cell instead.
                    clonedRep = (Widget) widget.clone();
                } catch (CloneNotSupportedException ignore) {
                }
                dynamic.setWidget(clonedRep);
            }
        }
	}
	
	/**
	 * 返回高亮操作加的widget.
	 * @return widget
	 */
	public Widget getWidget() {
		return this.widget;
	}

    /**
     * 读取XML.
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Widget".equals(reader.getTagName())) {
            // Other child tags are ignored, and a later Widget child replaces an earlier one.
            widget = WidgetXmlUtils.readWidget(reader);
        }
    }

	/**
	 * 输出XML.
	 * @param writer XML输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		GeneralXMLTools.writeXMLable(writer, widget, "Widget");
	}
	
	/**
	 * 判断两个widget高亮操作是否相等
	 * @param o widget高亮操作
	 * @return 相等返回true
	 */
	public boolean equals(Object o) {
		// Widgets are compared through ComparatorUtils, and parent-class fields through
		// super.equals.
		return o instanceof WidgetHighlightAction 
						&& super.equals(o)
						&& ComparatorUtils.equals(this.widget, ((WidgetHighlightAction)o).widget);
	}
}
