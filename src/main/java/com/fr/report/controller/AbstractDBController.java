/*
 * Subclasses wrap their SQL in a Work and pass it to execute. execute begins or joins a session,
 * makes sure the subclass's tables exist, runs the work on the session's connection, and ends the
 * session only when its own begin() call claimed it. The static update and query helpers bind
 * parameters by position and close their statements and result sets after each call.
 */
package com.fr.report.controller;

import com.fr.report.write.session.WriteDBSessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表库表的存取基类: 每次调用在一个会话(事务)里完成, 第一次用时建表. 数据库错误以非受检异常抛出.
 */
abstract class AbstractDBController {

    private final WriteDBSessionController session;
    private final String[] createTables;
    /**
     * Set only after every create statement has succeeded, so a failed creation is tried again on
     * the next call.
     */
    private volatile boolean tablesReady = false;

    AbstractDBController(WriteDBSessionController session, String... createTables) {
        this.session = session;
        this.createTables = createTables;
    }

    /**
     * 一次操作
     */
    interface Work<T> {
        T run(Connection conn) throws SQLException;
    }

    /**
     * 把结果集的当前行读成实体
     */
    interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    <T> T execute(Work<T> work) {
        try {
            // Only a call for which begin() returned true ends the session; a call that got false
            // leaves ending it to the call that got true, so several controller calls can share
            // one transaction.
            boolean owner = session.begin();
            boolean success = false;
            try {
                Connection conn = session.getConnection();
                createTables(conn);
                T result = work.run(conn);
                // Set only after the work returns, so any exception, checked or not, ends an owned
                // session with false.
                success = true;
                return result;
            } finally {
                if (owner) {
                    session.end(success);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void createTables(Connection conn) throws SQLException {
        if (tablesReady) {
            return;
        }
        Statement st = conn.createStatement();
        try {
            for (String create : createTables) {
                st.execute(create);
            }
        } finally {
            st.close();
        }
        tablesReady = true;
    }

    /**
     * @return 改动的行数
     */
    static int update(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = prepare(conn, sql, params);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    static <T> List<T> query(Connection conn, String sql, RowReader<T> reader, Object... params) throws SQLException {
        PreparedStatement ps = prepare(conn, sql, params);
        try {
            ResultSet rs = ps.executeQuery();
            try {
                List<T> result = new ArrayList<T>();
                while (rs.next()) {
                    result.add(reader.read(rs));
                }
                return result;
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameter indexes start at 1, so params[0] binds the first placeholder.
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
