/*
 * Holds a report's write-back configuration: an ordered list of submit visitors and a list of
 * verifiers, both read from and written to XML and deep-copied on clone. submit runs the visitors
 * in list order, and before each one dealWithConn picks or opens a JDBC connection keyed by
 * database name. It looks in this call's own map first, then in the caller's shared map when
 * bNormal is set, and each connection it opens goes into both maps. With bNormal false this object
 * owns its connections: a failing visitor rolls them back, and dealWithCommitFinally commits and
 * closes them. With bNormal true, committing is left to whoever holds the shared map.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.report.extension.AttributeTarget;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.utils.ESProgressPercent;
import com.fr.write.DBManipulation;
import com.fr.write.DMLReport;
import com.fr.write.WriteException;
import com.fr.write.WriteSubmitException;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportWriteAttr implements AttributeTarget {

    public static final String XML_TAG = "ReportWriteAttr";
    /**
     * Prepended, with a trailing newline, to the message of each WriteSubmitException that submit
     * throws for a failing visitor.
     */
    public static final String ERROR_PREFIX = Inter.getLocText("Fine-Engine_Data_Submit_Error") + "\n";

    /**
     * Run in list order by submit; a visitor's position is also the index reported to the progress
     * tracker while it runs.
     */
    private List<SubmitVisitor> submitVisitorList = new ArrayList<SubmitVisitor>();
    private List<Verifier> verifierList = new ArrayList<Verifier>();

    public ReportWriteAttr() {

    }

    /**
     * 获得提交者个数
     *
     * @return 提交者个数
     */
    public int getSubmitVisitorCount() {
        return this.submitVisitorList.size();
    }


    /**
     * 获得提交者
     *
     * @param i 第几个提交者
     * @return 提交者
     */
    public SubmitVisitor getSubmitVisitor(int i) {
        return submitVisitorList.get(i);
    }


    /**
     * 添加提交者
     *
     * @param visitor 提交者
     */
    public void addSubmitVisitor(SubmitVisitor visitor) {
        this.submitVisitorList.add(visitor);
    }


    /**
     * 添加提交者
     *
     * @param name    名字
     * @param visitor 提交者
     */
    public void addSubmitVisitor(String name, SubmitVisitor visitor) {
        // The name is set on the visitor object itself, so a caller still holding it sees the new
        // name too.
        visitor.setName(name);
        this.submitVisitorList.add(visitor);
    }

    /**
     * 清除所有提交者
     */
    public void clearSubmitVisitors() {
        this.submitVisitorList.clear();
    }


    /**
     * 添加验证
     *
     * @param verifier 验证类
     */
    public void addVerifier(Verifier verifier) {
        this.verifierList.add(verifier);
    }

    /**
     * 添加验证
     *
     * @param name     名
     * @param verifier 验证机
     */
    public void addVerifier(String name, Verifier verifier) {
        // Merges rather than duplicates. Each existing verifier whose getName() matches the new
        // verifier's getName() receives all of its verify items, and the new verifier is appended
        // only when no name matched. For example, adding a verifier named A with two items to a
        // list that already holds an A with one item leaves one A with three items.
        boolean list = false;
        Iterator it = this.verifierList.iterator();
        while (it.hasNext()) {
            Verifier verify = (Verifier) it.next();
            if (ComparatorUtils.equals(verify.getName(), verifier.getName())) {
                list = true;
                int size = verifier.getVerifyItemsCount();
                for (int i = 0; i < size; i++) {
                    verify.addVerifyItem(verifier.getVerifyItem(i));
                }
            }
        }

        if (!list) {
            this.verifierList.add(verifier);
        }
    }

    /**
     * 删除验证机
     *
     * @param i 第几个元素
     */
    public void removeVerifier(int i) {
        this.verifierList.remove(i);
    }


    /**
     * 获得验证机个数
     *
     * @return 个数
     */
    public int getVerifierCount() {
        return this.verifierList.size();
    }


    public int getValueVerifierCount() {
        // Counts only entries that are ValueVerifier instances; getVerifierCount counts every
        // entry.
        int count = 0;
        for (int i = 0; i < verifierList.size(); i++) {
            if (getVerifier(i) instanceof ValueVerifier) {
                count++;
            }
        }

        return count;
    }

    /**
     * 根据索引值获取验证机
     *
     * @param i 索引
     * @return 验证机
     */
    public Verifier getVerifier(int i) {
        return this.verifierList.get(i);
    }

    /**
     * 清空校验对象
     */
    public void clearVerifiers() {
        this.verifierList.clear();
    }

    /**
     * 清空校验对象
     */
    public void clearVerifiers(boolean bValueVerifier) {
        // Walks by index and advances only when the current entry is kept, because remove(i)
        // shifts the next entry into slot i. The second bound stops the walk once removals shrink
        // the list below its starting size. Example with true on [ValueVerifier a, other b,
        // ValueVerifier c]: at i=0 a is removed, at i=0 b is kept, and at i=1 c is removed,
        // leaving [b].
        int verifierSize = verifierList.size();
        for (int i = 0; i < verifierSize && i < verifierList.size(); ) {
            if (needToRemove(bValueVerifier, verifierList.get(i))) {
                verifierList.remove(i);
            } else {
                i++;
            }
        }
    }

    private boolean needToRemove(boolean bValueVerifier, Object verifier) {
        // True selects exactly the ValueVerifier entries and false selects exactly the others, so
        // the two modes of clearVerifiers remove complementary parts of the list.
        return bValueVerifier && verifier instanceof ValueVerifier
                || !bValueVerifier && !(verifier instanceof ValueVerifier);
    }

    /**
     * 提交数据
     *
     * @param rpt  要提交的报表
     * @param ds   数据源
     * @param callerParameters 值
     * @throws WriteException 数据提交异常
     */
    public void submit(WriteECReport rpt,
                       TableDataSource ds, Map<String, ESProgressPercent> callerParameters) throws WriteException {
        // A fresh empty shared map together with bNormal false means this call opens, commits or
        // rolls back, and closes its own connections.
        submit(rpt, ds, callerParameters, false, new HashMap());
    }

    /**
     * 提交数据
     *
     * @param rpt   要提交的报表
     * @param ds    数据源
     * @param callerParameters  值
     * @param bNormal 正常
     * @param mapSharedConnection 共享连接
     * @throws WriteSubmitException 数据提交异常
     */
    public void submit(WriteECReport rpt,
                       TableDataSource ds, Map<String, ESProgressPercent> callerParameters, boolean bNormal,
                       Map<String, Connection> mapSharedConnection) throws WriteSubmitException {
        // Reads the progress tracker from the caller map under ES_PROCESS_TAG. At level 2, the
        // call with true passes the number of visitors, and each later call with false passes the
        // index of the visitor about to run.
        ESProgressPercent epp = callerParameters.get(ESProgressPercent.ES_PROCESS_TAG);
        ESProgressPercent.set(epp, (short) 2, true, this.submitVisitorList.size());
        if (!this.submitVisitorList.isEmpty()) {
            // Holds only the connections newly opened during this call, keyed by database name;
            // rollback and the final commit act on this map.
            Map<String, Connection> mapConnection = new HashMap<String, Connection>();
            try {
                for (int i = 0, len = this.submitVisitorList.size(); i < len; i++) {
                    ESProgressPercent.set(epp, (short) 2, false, i);
                    SubmitVisitor submitVisitor = this.submitVisitorList.get(i);
                    try {

                        // The connection must be attached before execute, since execute runs with
                        // whatever setConnection stored.
                        this.dealWithConn(submitVisitor, bNormal, mapSharedConnection, mapConnection, rpt, ds, callerParameters);

                        submitVisitor.execute(rpt, ds, callerParameters);

                    } catch (Exception ex) {
                        // Rollback happens here only when this call owns its connections; with
                        // bNormal true, the holder of the shared map decides. The exception then
                        // ends the loop, so later visitors never run.
                        if (!bNormal) {
                            for (Map.Entry<String, Connection> entry : mapConnection.entrySet()) {
                                Connection conn = entry.getValue();
                                DBUtils.rollback(conn);
                            }
                        }
                        // An InvocationTargetException is unwrapped so the message and cause come
                        // from the exception raised inside the reflected call. setBuiltinFail
                        // records whether the failing visitor reports itself as built-in.
                        Throwable exe = ex instanceof InvocationTargetException ? ((InvocationTargetException) ex).getTargetException() : ex;
                        throw new WriteSubmitException(ERROR_PREFIX + exe.getMessage(), exe).setBuiltinFail(submitVisitor.isBuiltin());
                    }
                }

            } finally {
                // Runs after success and after failure alike; with bNormal false it commits and
                // closes each connection opened in this call, otherwise it does nothing.
                this.dealWithCommitFinally(bNormal, mapConnection);
            }
        } else {
            FineLoggerFactory.getLogger().info("No Sumbitter defined!");
        }
    }

    /**
     * Chooses the connection lookup by visitor type. All three helpers search this call's map,
     * then the shared map only when bNormal is set, and only then open a new connection with
     * auto-commit off, storing it in both maps.
     */
    private void dealWithConn(SubmitVisitor submitVisitor, boolean bNormal, Map<String, Connection> mapSharedConnection,
                              Map<String, Connection> mapConnection, WriteECReport rpt,
                              TableDataSource ds, Map callerParameters) throws WriteException {
        Connection conn = null;
        if (submitVisitor instanceof BuiltInSQLSubmiter) {
            conn = dealWithConnOfBuiltInSQLSubmiter(submitVisitor, bNormal, mapSharedConnection, mapConnection, rpt, ds, callerParameters);
        } else if (submitVisitor instanceof FreeSQLSubmiter) {
            conn = dealWithConnOfFreeSQLSubmiter(submitVisitor, bNormal, mapSharedConnection, mapConnection, rpt, ds, callerParameters);
        } else if (submitVisitor instanceof WClassSubmiter) {
            conn = dealWithConnOfWClassSubmiter(submitVisitor, bNormal, mapSharedConnection, mapConnection, rpt, ds, callerParameters);
        }

        // Visitors of any other type fall through every branch and are given a null connection.
        submitVisitor.setConnection(conn);
    }

    private Connection dealWithConnOfBuiltInSQLSubmiter(SubmitVisitor submitVisitor, boolean bNormal,
                                                        Map<String, Connection> mapSharedConnection, Map<String, Connection> mapConnection,
                                                        WriteECReport rpt, TableDataSource ds, Map callerParameters) throws WriteException {
        Connection conn = null;
        // The database name is resolved through a calculator that carries the report, the data
        // source and a name space built from the caller parameters.
        Calculator inner = Calculator.createCalculator();

        inner.setAttribute(DMLReport.KEY, rpt);
        inner.setAttribute(TableDataSource.KEY, ds);
        ParameterMapNameSpace mapNameSpace = ParameterMapNameSpace.create(callerParameters);
        inner.pushNameSpace(mapNameSpace);
        DBManipulation db = ((BuiltInSQLSubmiter) submitVisitor).getDBManipulation();
        // Without a DML config, no connection is looked up and null is returned.
        if (db.getDmlConfig() != null) {
            String dbName = db.getDBName(inner);
            NameDatabaseConnection nameConn = new NameDatabaseConnection(dbName);
            conn = mapConnection.get(dbName);
            // A connection from the shared map is reused only when bNormal is set; otherwise each
            // call opens its own, even for a name that another call already used.
            if (conn == null && bNormal) {
                conn = mapSharedConnection.get(dbName);
            }
            if (conn == null) {
                try {
                    conn = nameConn.createConnection();
                    try {
                        // Auto-commit is turned off so all statements on this connection stay in
                        // one transaction until it is committed or rolled back.
                        conn.setAutoCommit(false);
                    } catch (SQLException ex) {
                    }
                    // Stored in both maps: the per-call map drives rollback and commit here, and
                    // the shared map lets later calls with bNormal reuse the connection.
                    mapConnection.put(dbName, conn);
                    mapSharedConnection.put(dbName, conn);
                } catch (Exception ex) {
                    throw new WriteException(Inter.getLocText("Fine-Engine_Utils_Can_Not_Create_Connection") + ":" + db.getDBName() + "\n" + ex.getMessage(), ex);
                }
            }
        }

        return conn;

    }

    private Connection dealWithConnOfFreeSQLSubmiter(SubmitVisitor submitVisitor, boolean bNormal,
                                                     Map<String, Connection> mapSharedConnection, Map<String, Connection> mapConnection,
                                                     WriteECReport rpt, TableDataSource ds, Map callerParameters) throws WriteException {

        Connection conn = null;

        // Unlike the other two kinds, the name is read directly rather than evaluated in a
        // calculator.
        String dbName = ((FreeSQLSubmiter) submitVisitor).getDBName();
        NameDatabaseConnection nameConn = new NameDatabaseConnection(dbName);
        conn = mapConnection.get(dbName);
        if (conn == null && bNormal) {
            conn = mapSharedConnection.get(dbName);
        }
        if (conn == null) {
            try {
                conn = nameConn.createConnection();
                try {
                    conn.setAutoCommit(false);
                } catch (SQLException ex) {
                }
                mapConnection.put(((FreeSQLSubmiter) submitVisitor).getDBName(), conn);
                mapSharedConnection.put(((FreeSQLSubmiter) submitVisitor).getDBName(), conn);
            } catch (Exception ex) {
                DBUtils.rollback(conn);
                throw new WriteException("can't connect to Database: " + ((FreeSQLSubmiter) submitVisitor).getDBName() + "\n" + ex.getMessage(), ex);
            }
        }

        return conn;

    }

    private Connection dealWithConnOfWClassSubmiter(SubmitVisitor submitVisitor, boolean bNormal,
                                                    Map<String, Connection> mapSharedConnection, Map<String, Connection> mapConnection,
                                                    WriteECReport rpt, TableDataSource ds, Map callerParameters) throws WriteException {
        Connection conn = null;
        Calculator inner = Calculator.createCalculator();

        inner.setAttribute(DMLReport.KEY, rpt);
        inner.setAttribute(TableDataSource.KEY, ds);
        ParameterMapNameSpace mapNameSpace = ParameterMapNameSpace.create(callerParameters);
        inner.pushNameSpace(mapNameSpace);
        String dbName = ((WClassSubmiter) submitVisitor).getDBName(inner);
        // A null name means this submitter gets no connection and null is returned.
        if (dbName != null) {
            NameDatabaseConnection nameConn = new NameDatabaseConnection(dbName);
            conn = mapConnection.get(dbName);
            if (conn == null && bNormal) {
                conn = mapSharedConnection.get(dbName);
            }
            if (conn == null) {
                try {
                    conn = nameConn.createConnection();
                    try {
                        conn.setAutoCommit(false);
                    } catch (SQLException ex) {
                    }
                    mapConnection.put(dbName, conn);
                    mapSharedConnection.put(dbName, conn);
                } catch (Exception ex) {
                    DBUtils.rollback(conn);
                    throw new WriteException("can't connect to Database: " + dbName + "\n" + ex.getMessage(), ex);
                }
            }
        }

        return conn;

    }

    private void dealWithCommitFinally(boolean bNormal, Map mapConnection) throws WriteSubmitException {
        // Acts only when this class owns its connections, that is when bNormal is false.
        if (!bNormal) {
            Iterator itConnection = mapConnection.entrySet().iterator();
            while (itConnection.hasNext()) {
                Map.Entry<String, Connection> entry = (Map.Entry<String, Connection>) itConnection.next();
                Connection conn = entry.getValue();
                try {
                    // Connections that are already closed, or that are in auto-commit mode, are
                    // not committed here, but the finally block still passes them to
                    // closeConnection.
                    if (conn != null && !conn.isClosed()) {
                        try {
                            if (!conn.getAutoCommit()) {
                                conn.commit();
                            }
                        } catch (SQLException ex) {
                            // On a failed commit, this connection is rolled back, and each entry
                            // not yet reached is rolled back and closed before the exception is
                            // thrown. Entries committed earlier in the loop stay committed, and
                            // the finally block then closes this connection.
                            DBUtils.rollback(conn);
                            while (itConnection.hasNext()) {
                                Connection otherConn = ((Map.Entry<String, Connection>) itConnection.next()).getValue();
                                DBUtils.rollback(otherConn);
                                DBUtils.closeConnection(otherConn);
                            }
                            throw new WriteSubmitException("Could not commit to Database : " + entry.getKey() + "\n" + ex.getMessage(), ex);
                        }
                    }
                } catch (SQLException e) {
                    // An SQLException from isClosed or getAutoCommit is only logged, and the loop
                    // moves on to the next connection.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    DBUtils.closeConnection(conn);
                }
            }
        }
    }

    @Override
    public Object __mod_column_row(MOD_COLUMN_ROW ob, WorkSheet sheet) {
        // The attribute is cloned rather than changed in place, so the deep copy takes the column
        // or row change while this instance keeps its own. The copy is then registered on the
        // sheet, and ob itself is returned.
        ReportWriteAttr retAttr = null;
        try {
            retAttr = (ReportWriteAttr) (this.clone());
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        modReportWriteAttr(ob, retAttr);
        sheet.addAttributeTarget(retAttr);
        return ob;
    }

    private void modReportWriteAttr(MOD_COLUMN_ROW ob, ReportWriteAttr retAttr) {
        // retAttr is null when cloning failed, and then nothing is changed.
        if (retAttr != null) {
            int count = retAttr.getSubmitVisitorCount();
            for (int i = 0; i < count; i++) {
                SubmitVisitor element = retAttr.getSubmitVisitor(i);
                element.__mod_column_row(ob);
            }

            count = retAttr.getVerifierCount();
            for (int i = 0; i < count; i++) {
                Verifier element = retAttr.getVerifier(i);
                element.__mod_column_row(ob);
            }
        }
    }

    @Override
    public String xmlTag() {
        return XML_TAG;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child nodes are handled. SubmitVisitor and TopVerifier are the tags that writeXML
        // emits; Verifier and Submiter entries are built from their class and name attributes by
        // the two readOld methods. Other tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("SubmitVisitor".equals(tagName)) {
                addSubmitVisitor((SubmitVisitor) GeneralXMLTools.readXMLable(reader));
            } else if ("TopVerifier".equals(tagName)) {
                // Goes through addVerifier(Verifier), so TopVerifier entries are appended without
                // merging by name.
                addVerifier((Verifier) GeneralXMLTools.readXMLable(reader));
            } else if ("Verifier".equals(tagName)) {
                readOldVerifier(reader);
            } else if ("Submiter".equals(tagName)) {
                readOldSubmitter(reader);
            }
        }
    }

    private void readOldVerifier(XMLableReader reader) {

        String clzName = null;
        String name0 = reader.getAttrAsString("class", null);
        if (name0 != null) {
            clzName = name0;
        }
        String name = null;
        String name1 = reader.getAttrAsString("name", null);
        if (name1 != null) {
            name = name1;
        }

        // Both attributes are required; an entry missing either one is skipped without logging.
        if (clzName != null && name != null) {
            Verifier verifier;
            // A class name ending in VV maps to ValueVerifier. Any other name is instantiated
            // reflectively from the class attribute, and a failure is logged and the entry
            // skipped.
            if (clzName.endsWith("VV")) {
                verifier = new ValueVerifier();
            } else {

                try {
                    verifier = (Verifier) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("Load class with name: " + name1, e);
                    return;
                }
            }

            verifier.setName(name);
            reader.readXMLObject(verifier);
            // Uses the merging overload, so several entries with the same name end up as one
            // verifier holding all of their items.
            addVerifier(name, verifier);
        }
    }

    private void readOldSubmitter(XMLableReader reader) {

        String clzName = null;
        String name0 = reader.getAttrAsString("class", null);
        if (name0 != null) {
            clzName = name0;
        }
        String name = null;
        String name1 = reader.getAttrAsString("name", null);
        if (name1 != null) {
            name = name1;
        }

        SubmitVisitor submitOne = null;
        if (clzName != null && name != null) {
            // Suffix checks map class names to BuiltInSQLSubmiter, to FreeSQLSubmiter, or, for a
            // name ending in .ClassSubmiter, to CompatibleClassSubmiter. Any other name is
            // instantiated reflectively, and a failure is logged and the entry skipped.
            if (clzName.endsWith(".BuiltInSQLSubmiter")) {
                submitOne = new BuiltInSQLSubmiter();
            } else if (clzName.endsWith(".FreeSQLSubmiter")) {
                submitOne = new FreeSQLSubmiter();
            } else if (clzName.endsWith(".ClassSubmiter")) {
                submitOne = new CompatibleClassSubmiter();
            } else {
                try {
                    submitOne = (SubmitVisitor) reader.getAttrAsClass().newInstance();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error("Load class with name: " + name1, e);
                    return;
                }
            }
            reader.readXMLObject(submitOne);
            addSubmitVisitor(name, submitOne);
        }

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Visitors are written before verifiers, each under the tag that readXML reads back, so a
        // round trip keeps both lists in their order.
        writer.startTAG(XML_TAG);
        for (int i = 0, len = getSubmitVisitorCount(); i < len; i++) {
            GeneralXMLTools.writeXMLable(writer, getSubmitVisitor(i), "SubmitVisitor");
        }
        for (int i = 0, len = getVerifierCount(); i < len; i++) {
            GeneralXMLTools.writeXMLable(writer, getVerifier(i), "TopVerifier");
        }

        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the list references, so both lists are rebuilt with a clone of
        // each element. Without this, __mod_column_row would change visitors and verifiers that
        // are shared with this instance.
        ReportWriteAttr rwa = (ReportWriteAttr) super.clone();

        if (this.submitVisitorList != null) {
            rwa.submitVisitorList = new ArrayList<SubmitVisitor>();
            for (int i = 0; i < this.submitVisitorList.size(); i++) {
                rwa.submitVisitorList.add((SubmitVisitor) this.submitVisitorList.get(i).clone());
            }
        }

        if (this.verifierList != null) {
            rwa.verifierList = new ArrayList<Verifier>();
            for (int i = 0; i < this.verifierList.size(); i++) {
                rwa.verifierList.add((Verifier) this.verifierList.get(i).clone());
            }
        }
        return rwa;
    }

}
