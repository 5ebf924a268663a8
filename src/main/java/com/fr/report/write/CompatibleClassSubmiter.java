/*
 * Runs a SubmitVisitor named by className after the inherited condition passes. It creates a new
 * instance per call and passes on the report, data source and parameters. The XML layout is the
 * same: a Class element with a className attribute, followed by Condition and Name.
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


public class CompatibleClassSubmiter extends AbstractSubmitVisitor {
    private String className;

    public CompatibleClassSubmiter() {

    }

    public CompatibleClassSubmiter(String className) {
        this.setClassName(className);
    }

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void execute(Report dml, TableDataSource ds, Map parameters) throws Exception {
        try {
            super.execute(dml, ds, parameters);
        } catch (MismatchException me) {
            return;
        }
        // The loaded class must implement SubmitVisitor and have a usable no-argument constructor,
        // or this line throws.
        SubmitVisitor vi = ((SubmitVisitor) GeneralUtils.classForName(this.getClassName()).newInstance());
        vi.execute(dml, ds, parameters);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // When the className attribute is missing, any class name already set is kept.
        if (reader.isChildNode() && reader.getTagName().equals("Class")) {
            String clsName = reader.getAttrAsString("className", null);
            if (clsName != null) {
                this.setClassName(clsName);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Class").attr("className", this.getClassName()).end();
        super.writeXML(writer);
    }

    /**
     * The connection is ignored, and getConnection always returns null.
     */
    @Override
    public void setConnection(Connection conn) {

    }

    @Override
    public Connection getConnection() {
        return null;
    }
}
