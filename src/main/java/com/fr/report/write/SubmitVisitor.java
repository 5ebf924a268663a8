/*
 * Contract for a named submitter, stored as XML, that runs against a report with its table data
 * and parameters, can be handed a JDBC connection, and follows column and row changes.
 */
package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLable;

import java.sql.Connection;
import java.util.Map;

/**
 * 填报提交器: 对一张填报报表执行一次提交.
 */
public interface SubmitVisitor extends XMLable {

    String getName();

    void setName(String name);

    void execute(Report report, TableDataSource ds, Map parameters) throws Exception;

    /**
     * 是否是预置的提交类型
     */
    boolean isBuiltin();

    void setConnection(Connection conn);

    Connection getConnection();

    Object __mod_column_row(MOD_COLUMN_ROW mod);
}
