/*
 * Delegates a submit to a SubmitVisitor class given by name. Once the inherited condition passes,
 * it loads that class and creates an instance. It then runs that instance with the same report,
 * data source and parameters. The class name is kept as the className attribute of a Class child
 * element, and the connection methods do nothing.
 */
package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.general.GeneralUtils;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;
import java.util.Map;

/**
 * 用于执行类的提交器
 */

public class ClassSubmiter extends AbstractSubmitVisitor {
    private String className;

    /**
     * 构造函数
     */
    public ClassSubmiter() {

    }

    /**
     * 构造函数
     *
     * @param className 类名
     */
    public ClassSubmiter(String className) {
        this.setClassName(className);
    }

    /**
     * 返回类名
     *
     * @return 类名
     */
    public String getClassName() {
        return this.className;
    }

    /**
     * 设置类名
     *
     * @param className 类名
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 执行提交
     *
     * @param dml        表报
     * @param ds         表数据来源
     * @param parameters 参数
     * @throws Exception 执行是可能发生的异常
     */
    public void execute(Report dml, TableDataSource ds, Map parameters) throws Exception {
        try {
            super.execute(dml, ds, parameters);
        } catch (MismatchException me) {
            return;
        }
        // A new instance is created on every execution, so no state carries over between submits.
        // The class must implement SubmitVisitor and be instantiable through newInstance,
        // otherwise this line throws.
        SubmitVisitor vi = ((SubmitVisitor) GeneralUtils.classForName(this.getClassName()).newInstance());
        vi.execute(dml, ds, parameters);
    }

    /**
     * 读取xml
     *
     * @param reader reader读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && reader.getTagName().equals("Class")) {
            String clsName = reader.getAttrAsString("className", null);
            if (clsName != null) {
                this.setClassName(clsName);
            }
        }
    }

    /**
     * 输出xml
     *
     * @param writer m_output流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Class is written before the inherited Condition and Name. readXML does not depend on
        // that order.
        writer.startTAG("Class").attr("className", this.getClassName()).end();
        super.writeXML(writer);
    }

    @Override
    public void setConnection(Connection conn) {

    }

    @Override
    public Connection getConnection() {
        // No connection is held, so this always returns null.
        return null;
    }
}
