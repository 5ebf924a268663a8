/*
 * Writes form-report data to a database through a DBManipulation that holds the database name and
 * the DML column configuration. execute runs the inherited condition check and requires a
 * WriteECReport. It then builds a calculator with the parameter namespace and the report, and
 * registers the injected connection under the resolved database name. After that it delegates to
 * DBCommitWrapper.commit2db and unregisters the namespace and connection afterwards. The
 * connection is supplied through setConnection and is never opened or closed here. readOldXML maps
 * an older layout, with dsName and tableName attributes and Column children, onto an
 * IntelliDMLConfig.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.dml.Table;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.utils.ESProgressPercent;
import com.fr.write.BuiltInSQLSubmiterProvider;
import com.fr.write.DBCommitWrapper;
import com.fr.write.DBManipulation;
import com.fr.write.DMLReport;
import com.fr.write.WriteException;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.IntelliDMLConfig;

import java.sql.Connection;
import java.util.Map;

/**
 * 内建的SQL提交器
 */
public class BuiltInSQLSubmiter extends AbstractSubmitVisitor implements BuiltInSQLSubmiterProvider {

    /**
     * 内置SQL提交对象
     */
    private DBManipulation dbManipulation;
    /**
     * The connection is supplied from outside and may be null; it is passed through to the commit
     * as it is.
     */
    private Connection conn;

    /**
     * 返回内置SQL提交器(DBManipulation)
     */
    public DBManipulation getDBManipulation() {
        return this.dbManipulation;
    }

    /**
     * 设置SQL提交器(DBManipulation)
     */
    public void setDBManipulation(DBManipulation dbManipulation) {
        this.dbManipulation = dbManipulation;
    }

    public String getDBName() {
        return this.dbManipulation == null ? null : this.dbManipulation.getDBName();
    }

    /**
     * The DBManipulation is created lazily, so this setter works on a fresh instance; setDmlConfig
     * does the same.
     */
    public void setDBName(String dbName) {
        if (dbManipulation == null) {
            dbManipulation = new DBManipulation();
        }

        dbManipulation.setDBName(dbName);
    }

    public DMLConfig getDmlConfig() {
        return this.dbManipulation == null ? null : this.dbManipulation.getDmlConfig();
    }

    public void setDmlConfig(DMLConfig dmlConfig) {
        if (dbManipulation == null) {
            dbManipulation = new DBManipulation();
        }

        dbManipulation.setDmlConfig(dmlConfig);
    }

    /**
     * 执行提交操作
     *
     * @param dml        表报
     * @param ds         表数据来源
     * @param parameters 参数
     * @throws Exception 执行时可能的异常
     */
    public void execute(Report dml, TableDataSource ds, Map parameters) throws Exception {

        // A MismatchException means the condition did not yield true, so the method returns
        // silently and nothing is written.
        try {
            super.execute(dml, ds, parameters);
        } catch (MismatchException me) {
            return;
        }

        // This check comes after the condition check, so a report that fails the condition returns
        // without error even when it is not a WriteECReport.
        if (!(dml instanceof WriteECReport)) {
            throw new WriteException("Application can only submit the data of form report.");
        }

        Calculator calculator = Calculator.createCalculator();
        // The progress marker is copied into the calculator only when the caller put one in the
        // parameters.
        Object percent = parameters.get(ESProgressPercent.ES_PROCESS_TAG);
        if (percent != null) {
            //送入公式计算中
            calculator.setAttribute(ESProgressPercent.ES_PROCESS_TAG, percent);
        }
        calculator.setAttribute(DMLReport.KEY, dml);
        calculator.setAttribute(TableDataSource.KEY, ds);
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(parameters);
        calculator.pushNameSpace(ns);

        // The name is resolved only after the parameter namespace is pushed, so it can depend on
        // parameters. The same resolved name is the key for both putConnection and
        // removeConnection.
        String validDSName = dbManipulation.getDBName(calculator);
        calculator.putConnection(validDSName, conn);
        // The finally block removes the namespace and the connection even when the commit throws.
        try {
            DBCommitWrapper.commit2db(calculator, dbManipulation, conn);
        } finally {
            calculator.removeNameSpace(ns);
            calculator.removeConnection(validDSName);
        }
    }

    /**
     * 修改引用的列号
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        // For each column config, a ColumnRow value is replaced by the shifted one, and a
        // ColumnRowModifier is updated in place. Other values are left untouched.
        if (getDBManipulation() != null) {
            DMLConfig config = getDBManipulation().getDmlConfig();
            for (int i = 0; i < config.getColumnConfigCount(); i++) {
                ColumnConfig columnConfig = config.getColumnConfig(i);
                Object obV = columnConfig.getColumnValue();
                if (obV instanceof ColumnRow) {
                    columnConfig.setColumnValue(mod.mod_columnrow((ColumnRow) obV));
                } else if (obV instanceof ColumnRowModifier) {
                    ((ColumnRowModifier)obV).modColumnRow(mod);
                }
            }
        }
        return mod;
    }

    /**
     * 是否是预置的提交类型
     *
     * @return 是的话返回true
     */
    public boolean isBuiltin() {
        return true;
    }

    /**
     * 读取xml
     *
     * @param reader reader读取器
     */
    public void readXML(XMLableReader reader) {
        // super handles Condition and Name first. Reaching the attributes of the element starts a
        // new DBManipulation, replacing any earlier one, and every node is then forwarded to it.
        super.readXML(reader);
        if (reader.isAttr()) {
            dbManipulation = new DBManipulation();
        }

        this.dbManipulation.readXML(reader);
    }

    /**
     * 读取旧版xml
     *
     * @param reader reader读取器
     */
    public void readOldXML(XMLableReader reader) {
        // On attributes, an IntelliDMLConfig is installed through setDmlConfig, which also creates
        // the DBManipulation if needed. A table is set only when tableName is present. Each Column
        // child is appended, and a config is created first if none exists yet.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    String dSName;
                    if ((dSName = reader.getAttrAsString("dsName", null)) != null) {
                        BuiltInSQLSubmiter.this.setDBName(dSName);
                    }
                    IntelliDMLConfig idmlConfig = new IntelliDMLConfig();
                    BuiltInSQLSubmiter.this.setDmlConfig(idmlConfig);

                    String tableName;
                    if ((tableName = reader.getAttrAsString("tableName", null)) != null) {
                        idmlConfig.setTable(new Table(tableName));
                    }
                }

                if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
                    String fakeName = reader.getAttrAsString("name", null);
                    boolean isKey = reader.getAttrAsBoolean("isKey", false);
                    DMLConfig idmlConfig1 = BuiltInSQLSubmiter.this.getDmlConfig();
                    if (idmlConfig1 == null) {
                        idmlConfig1 = new IntelliDMLConfig();
                        BuiltInSQLSubmiter.this.setDmlConfig(idmlConfig1);
                    }

                    idmlConfig1.addColumnConfig(new ColumnConfig(fakeName, DBManipulation.readColumnValue(reader), isKey, false));
                }

            }
        });
    }

    /**
     * 输出xml
     *
     * @param writer m_output流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Nothing beyond Condition and Name is written when no DBManipulation has been set.
        if (this.dbManipulation != null) {
            this.dbManipulation.writeXML(writer);
        }
    }

    /**
     * toString 方法
     */
    public String toString() {
        // An empty string is returned when no DBManipulation has been set.
        if (this.dbManipulation == null) return "";
        return this.dbManipulation.toString();
    }


    /**
     * 克隆
     *
     * @return Object.  返回生成的对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the conn reference as it is, so the clone shares the same connection.
        // The DBManipulation, however, is cloned separately so that the two copies can be
        // configured independently.
        BuiltInSQLSubmiter lfd = (BuiltInSQLSubmiter) super.clone();
        if (dbManipulation != null) {
            lfd.dbManipulation = (DBManipulation) dbManipulation.clone();
        }

        return lfd;
    }

    @Override
    public void setConnection(Connection conn) {
        // The stored connection is used by the next execute call.
        this.conn = conn;
    }

    @Override
    public Connection getConnection() {
        return this.conn;
    }
}
