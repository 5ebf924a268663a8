/*
 * Pairs a display name with a Condition and reads and writes both as child XML elements. Cloning
 * gives the copy its own cloned Condition.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 带显示名的条件分组
 * 
 */

public class ConditionGroup implements XMLable {

	private String display;
	private Condition condition;

	/**
	 * 构造函数
	 */
	public ConditionGroup() {

	}

	/**
	 * 返回显示名
	 * 
	 * @return 显示名
	 */
	public String getDisplay() {
		return display;
	}

	/**
	 * 设置显示名
	 * 
	 * @param display
	 *            显示名
	 */
	public void setDisplay(String display) {
		this.display = display;
	}

	/**
	 * 返回条件
	 * 
	 * @return 条件
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置条件
	 * 
	 * @param condition
	 *            条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 读入Xml
	 * 
	 * @param reader
	 *            Xml阅读器
	 *  
	 */
	public void readXML(XMLableReader reader) {
		// Only child nodes are handled; a Display element with no value keeps the display name
		// already set.
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if ("Display".equals(tag)) {
				String displayString = reader.getElementValue();
				if (displayString != null) {
					setDisplay(displayString);
				}
			} else if ("Condition".equals(tag)) {
				condition = DataCoreXmlUtils.readXMLCondition(reader);
			}
		}
	}

	/**
	 * 写出Xml
	 * 
	 * @param writer
	 *            Xml写出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Display is written only when set, so a null name reads back as null, while the condition
		// is always passed to writeXMLCondition.
		if (display != null) {
			writer.startTAG("Display").textNode(display).end();
		}
		DataCoreXmlUtils.writeXMLCondition(writer, condition);
	}

	public Object clone() throws CloneNotSupportedException {
		// The condition is cloned so that changing it on the copy does not change the original;
		// display is a String and can be shared.
		ConditionGroup cg = (ConditionGroup) super.clone();
		if (condition != null) {
			cg.setCondition((Condition) this.condition.clone());
		}
		return cg;
	}

}
