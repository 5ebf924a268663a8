/*
 * Provides the base for submit actions that carry an optional name and a formula condition.
 * execute evaluates the condition against the report and its table data source, and throws
 * MismatchException unless the result equals Boolean.TRUE. Subclasses call super.execute first and
 * treat that exception as "skip this submit" rather than as an error. readXML and writeXML keep
 * Condition and Name as child elements and leave out blank values.
 */
package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.log.FineLoggerFactory;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * 提交器, 可以添加条件
 */
public abstract class AbstractSubmitVisitor implements SubmitVisitor {
	private String name;
    /**
     * 条件
     */
    private String condition;

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    
	/**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 返回提交条件
     * @return 条件
     */
    public String getCondition() {
        return condition;
    }

    /**
     * 设置提交条件
     * @param condition 条件
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * A null or blank condition returns at once, so the submit goes ahead. Otherwise a fresh
     * calculator with the cell-value namespace and the report and data source attributes evaluates
     * the formula. The parameters map is not used at this level.
     */
    public void execute(Report report, TableDataSource ds, Map parameters) throws Exception {
        if (!StringUtils.isBlank(condition)) {//没条件直接提交
            Calculator c = Calculator.createCalculator();
            c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            c.setAttribute(Report.KEY, report);
            c.setAttribute(TableDataSource.KEY, ds);
            Object cond = c.evalValue(condition);
            // Only a result equal to Boolean.TRUE passes. A false or null result, or any other
            // value, is logged and ends in MismatchException.
            if (!ComparatorUtils.equals(Boolean.TRUE, cond)) {
                FineLoggerFactory.getLogger().info("The condition " + condition + " is non-compliance");
                throw new MismatchException();
            }
        }
    }

    /**
     * No cell references are held here, so mod is returned unchanged.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
    	return mod;
	}

    /**
     * 是否是预置的提交类型
     *
     * @return 是的话返回true
     */
    public boolean isBuiltin() {
        return false;
    }
    
    /**
     * 读取xml
     *
     * @param reader reader读取器
     */
    public void readXML(XMLableReader reader) {

    	// This is called for each node. Only the Condition and Name children are taken, and other
    	// tags are ignored so that a subclass can handle them after calling super.
    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Condition".equals(tagName)) {
                setCondition(reader.getElementValue());
            } else if("Name".equals(tagName)) {
            	setName(reader.getElementValue());
            }
        }
    }
    
    /**
     * 输出xml
     *
     * @param writer m_output流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Blank values are not written, so reading the XML back leaves those fields unset.
        if (StringUtils.isNotBlank(condition)) {
            writer.startTAG("Condition").textNode(condition).end();
        }
        if (StringUtils.isNotBlank(name)) {
        	writer.startTAG("Name").textNode(name).end();
        }
    }


    /**
     * 克隆
     * @return Object.  返回生成的对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
    	// A shallow copy is enough here because both fields are immutable Strings.
    	return super.clone(); 
    }

}
