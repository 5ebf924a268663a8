/*
 * Holds at most one JDBC connection per thread, opened by begin with auto-commit off and closed by
 * end after a commit or rollback. DAOs take it through getConnection, so their statements on one
 * thread share one transaction. The stash DAO is null until setStashDAO is called.
 */
package com.fr.report.write.session;

import com.fr.report.write.dao.WriteStashDAO;
import com.fr.stable.db.DBProvider;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 暂存库的会话: 每个线程一次操作用一个JDBC连接(一个事务), 操作结束时提交或回滚并关闭.
 */
public class WriteDBSessionController {

    private final DBProvider dbProvider;
    private final ThreadLocal<Connection> current = new ThreadLocal<Connection>();
    private WriteStashDAO stashDAO;

    public WriteDBSessionController(DBProvider dbProvider) {
        this.dbProvider = dbProvider;
    }

    /**
     * DAO经由它取当前线程的连接
     */
    public WriteDBSessionController getDAOSession() {
        return this;
    }

    /**
     * 事务钩子经由它开始和结束会话
     */
    public WriteDBSessionController getSessionStore() {
        return this;
    }

    public WriteStashDAO getStashDAO() {
        return stashDAO;
    }

    public void setStashDAO(WriteStashDAO stashDAO) {
        this.stashDAO = stashDAO;
    }

    /**
     * 开始一个会话, 已经在会话中时返回false
     */
    public boolean begin() throws SQLException {
        if (current.get() != null) {
            // A second begin on the same thread gets false and should not call end, so the outer
            // caller keeps control of the transaction.
            return false;
        }
        Connection conn = dbProvider.getConnection();
        conn.setAutoCommit(false);
        current.set(conn);
        return true;
    }

    /**
     * 当前会话的连接, 不在会话中时开始一个
     */
    public Connection getConnection() throws SQLException {
        if (current.get() == null) {
            // A DAO called outside begin still gets a connection; that session stays open until
            // end is called on this thread.
            begin();
        }
        return current.get();
    }

    /**
     * 结束会话: 成功则提交, 否则回滚, 然后关闭连接
     */
    public void end(boolean success) throws SQLException {
        Connection conn = current.get();
        if (conn == null) {
            return;
        }
        // The thread's slot is cleared before commit, so even if commit or rollback throws, the
        // next begin opens a fresh connection.
        current.remove();
        try {
            if (success) {
                conn.commit();
            } else {
                conn.rollback();
            }
        } finally {
            conn.close();
        }
    }
}
