/*
 * Holds one database write: the name of a data connection and the DML configuration for it. The
 * name may be a formula that is resolved against a Calculator. readXML and writeXML round-trip
 * both values through an Attributes child carrying dsName and a DMLConfig child. clone copies the
 * configuration so a copy can be edited apart from its source, and toString joins the name, table
 * and configuration for display.
 */
package com.fr.write;

import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;

/**
 * 一次数据库操作: 数据连接的名字(可以是公式)加上DML配置.
 */
public class DBManipulation implements XMLable {
    private static final long serialVersionUID = -1867391476386407711L;

    public static final String XML_TAG = "DBManipulation";

    private String dbName;
    private DMLConfig dmlConfig;

    public DBManipulation() {
    }

    public DBManipulation(String dbName, DMLConfig dmlConfig) {
        this.dbName = dbName;
        this.dmlConfig = dmlConfig;
    }

    public String getDBName() {
        return dbName;
    }

    /**
     * 数据连接名可以写成公式, 用算子求出实际的名字
     */
    public String getDBName(Calculator c) {
        // Without a calculator, or when the text is not formula-like, the stored name is used as
        // it is; if evaluation fails, the error is logged and the raw formula text is returned
        // instead of a resolved name.
        if (c != null && StableUtils.canBeFormula(dbName)) {
            try {
                return GeneralUtils.objectToString(c.eval(dbName));
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return dbName;
    }

    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    public DMLConfig getDmlConfig() {
        return dmlConfig;
    }

    public void setDmlConfig(DMLConfig dmlConfig) {
        this.dmlConfig = dmlConfig;
    }

    /**
     * 旧格式中Column节点下面的值
     */
    public static Object readColumnValue(XMLableReader reader) {
        // A throwaway ColumnConfig parses the legacy Column node, and only its value is kept.
        ColumnConfig holder = new ColumnConfig();
        reader.readXMLObject(holder);
        return holder.getColumnValue();
    }

    public void readXML(XMLableReader reader) {
        // Reading starts by clearing both fields, so a reused instance does not keep a name or
        // configuration that the new XML leaves out.
        if (reader.isAttr()) {
            this.dbName = null;
            this.dmlConfig = null;
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                this.dbName = reader.getAttrAsString("dsName", null);
            } else if (DMLConfig.XML_TAG.equals(tagName)) {
                this.dmlConfig = GeneralXMLTools.readXMLable(reader, DMLConfig.class);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // An empty or null name writes no Attributes node, so after a round trip such a name comes
        // back as null.
        if (StringUtils.isNotEmpty(dbName)) {
            writer.startTAG("Attributes").attr("dsName", dbName).end();
        }
        if (dmlConfig != null) {
            GeneralXMLTools.writeXMLable(writer, dmlConfig, DMLConfig.XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DBManipulation cloned = (DBManipulation) super.clone();
        // The configuration is cloned rather than shared, since super.clone copies only the
        // reference.
        if (dmlConfig != null) {
            cloned.dmlConfig = (DMLConfig) dmlConfig.clone();
        }
        return cloned;
    }

    public String toString() {
        // With both fields set this gives, for example, "sales:T" followed by the configuration's
        // own text; with both null it gives an empty string.
        return (dbName == null ? "" : dbName) + (dmlConfig == null ? "" : ":" + dmlConfig.getTable() + dmlConfig);
    }
}
