/*
 * Runs a single SQL statement against a named database once the inherited condition passes. An
 * injected connection is used if one is set. Otherwise a connection is opened from dbName and
 * closed again when the statement finishes. Failures trigger a rollback and are rethrown as
 * WriteException. The XML keeps DBName and SQL elements, and an older Database element supplies
 * only the connection name.
 */
package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.WriteException;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

/**
 * 自由SQL提交器
 * <p/>
 * 执行指定的SQL
 */
public class FreeSQLSubmiter extends AbstractSubmitVisitor {
    private String dbName;
    private String sql;
    private Connection conn;

    /**
     * 构造函数 .
     */
    public FreeSQLSubmiter() {
    }

    /**
     * 返回数据库名
     *
     * @return DBName.  返回数据库名
     */
    public String getDBName() {
        return dbName;
    }

    /**
     * 设置数据库名
     *
     * @param dbName 数据库名
     */
    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * 返回SQL.
     *
     * @return String.  返回SQL
     */
    public String getSQL() {
        return sql;
    }

    /**
     * 设置SQL
     *
     * @param sql SQL语句.
     */
    public void setSQL(String sql) {
        this.sql = sql;
    }

    /**
     * 执行提交操作
     *
     * @param rpt        表报
     * @param ds         表数据来源
     * @param parameters 参数
     * @throws Exception 执行是可能出现的异常
     */
    public void execute(Report rpt, TableDataSource ds, Map parameters) throws
            Exception {
        try {
            super.execute(rpt, ds, parameters);
        } catch (MismatchException me) {
            return;
        }

        // If either value is missing, the method returns without opening a connection or reporting
        // anything.
        if (dbName == null || sql == null) {
            return;
        }
        //获取dbName对应的conn
        NameDatabaseConnection ndc = new NameDatabaseConnection(dbName);
        // isNewConn records ownership: only a connection opened here is closed and cleared
        // afterwards, while an injected one stays open for its owner.
        boolean isNewConn = false;
        if (conn == null) {
            isNewConn = true;
            try {
                conn = ndc.createConnection();
            } catch (Exception e) {
                DBUtils.rollback(conn);
                throw new WriteException("can't connect to Database: " + dbName + "\n" + e.getMessage(), e);
            }
        }
        try {
            // try-with-resources closes the statement before the outer finally may close the
            // connection.
            try (Statement s = conn.createStatement()) {
                s.execute(sql);
            }
        } catch (Exception e) {
            // The connection is rolled back first, and then the cause is wrapped with its message
            // appended.
            DBUtils.rollback(conn);
            throw new WriteException("submiter error happens.\n" + e.getMessage(), e);
        } finally {
            if (isNewConn) {
                DBUtils.closeConnection(conn);
                // Resetting conn to null makes the next call open a fresh connection instead of
                // reusing a closed one.
                conn = null;
            }
        }
    }

    /**
     * 读取xml
     *
     * @param reader reader读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DBName".equals(tagName)) {
                String str;
                // A null element value is skipped, which keeps the previous name; the SQL branch
                // behaves the same way.
                if ((str = reader.getElementValue()) != null) {
                    this.setDBName(str);
                }
            } else if ("SQL".equals(tagName)) {
                String str;
                if ((str = reader.getElementValue()) != null) {
                    this.setSQL(str);
                }
            } else if ("Database".equals(tagName)) {
                // From a Database element, only the connection name is kept; the rest of the
                // connection definition is discarded.
                NameDatabaseConnection ndc = (NameDatabaseConnection) DataCoreXmlUtils.readXMLConnection(reader);
                this.setDBName(ndc.getName());
            }
        }
    }

    /**
     * 输出xml
     *
     * @param writer m_output流
     */
    public void writeXML(XMLPrintWriter writer) {
        // DBName and SQL are always written, even when null, before the inherited Condition and
        // Name.
        writer.startTAG("DBName").textNode(this.getDBName()).end().startTAG(
                "SQL").textNode(this.getSQL()).end();
        super.writeXML(writer);
    }

    @Override
    public void setConnection(Connection conn) {
        // When set, this connection is used as it is and is not closed by execute.
        this.conn = conn;
    }

    @Override
    public Connection getConnection() {
        return this.conn;
    }
}
