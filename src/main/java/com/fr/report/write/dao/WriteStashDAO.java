/*
 * Reads and writes stash rows with plain JDBC on the current session's connection, creating the
 * table on first use. Statements and result sets are closed here, but the connection is left open
 * for the session controller to commit or roll back and close. Rows are found and deleted by
 * username and template path, and updated by id.
 */
package com.fr.report.write.dao;

import com.fr.report.write.entity.WriteStashEntity;
import com.fr.report.write.session.WriteDBSessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 暂存数据表的读写.
 */
public class WriteStashDAO {

    /**
     * IF NOT EXISTS makes the statement harmless to repeat; id is the primary key, so inserting an
     * id already present fails.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + WriteStashEntity.TABLE_NAME
            + " (" + WriteStashEntity.COLUMN_ID + " VARCHAR(64) PRIMARY KEY, "
            + WriteStashEntity.COLUMN_USERNAME + " VARCHAR(255), "
            + WriteStashEntity.COLUMN_TPL_PATH + " VARCHAR(1024), "
            + WriteStashEntity.COLUMN_DATA + " CLOB)";
    private static final String INSERT = "INSERT INTO " + WriteStashEntity.TABLE_NAME + " ("
            + WriteStashEntity.COLUMN_ID + ", " + WriteStashEntity.COLUMN_USERNAME + ", "
            + WriteStashEntity.COLUMN_TPL_PATH + ", " + WriteStashEntity.COLUMN_DATA + ") VALUES (?, ?, ?, ?)";
    private static final String UPDATE = "UPDATE " + WriteStashEntity.TABLE_NAME + " SET "
            + WriteStashEntity.COLUMN_USERNAME + " = ?, " + WriteStashEntity.COLUMN_TPL_PATH + " = ?, "
            + WriteStashEntity.COLUMN_DATA + " = ? WHERE " + WriteStashEntity.COLUMN_ID + " = ?";
    /**
     * Nothing makes username and tplPath unique, so several rows may match; findOne keeps the
     * first the query returns.
     */
    private static final String FIND = "SELECT " + WriteStashEntity.COLUMN_ID + ", " + WriteStashEntity.COLUMN_DATA
            + " FROM " + WriteStashEntity.TABLE_NAME + " WHERE " + WriteStashEntity.COLUMN_USERNAME + " = ? AND "
            + WriteStashEntity.COLUMN_TPL_PATH + " = ?";
    /**
     * Removes every row for the pair, not just one.
     */
    private static final String DELETE = "DELETE FROM " + WriteStashEntity.TABLE_NAME + " WHERE "
            + WriteStashEntity.COLUMN_USERNAME + " = ? AND " + WriteStashEntity.COLUMN_TPL_PATH + " = ?";

    private final WriteDBSessionController session;
    /**
     * Set only after CREATE succeeds, so a failed CREATE is retried on the next call; threads that
     * race past the check may each run CREATE, which IF NOT EXISTS tolerates.
     */
    private volatile boolean tableReady = false;

    public WriteStashDAO(WriteDBSessionController session) {
        this.session = session;
    }

    private Connection connection() throws SQLException {
        // The session controller opens a session on this thread if none is open.
        Connection conn = session.getConnection();
        if (!tableReady) {
            Statement st = conn.createStatement();
            try {
                st.execute(CREATE);
            } finally {
                st.close();
            }
            tableReady = true;
        }
        return conn;
    }

    public void add(WriteStashEntity entity) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(INSERT);
        try {
            ps.setString(1, entity.getId());
            ps.setString(2, entity.getUsername());
            ps.setString(3, entity.getTplPath());
            // Parameters follow the column order of INSERT: id, username, tplPath, data.
            ps.setString(4, entity.getData());
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * @return 更新的行数
     */
    public int update(WriteStashEntity entity) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(UPDATE);
        try {
            ps.setString(1, entity.getUsername());
            ps.setString(2, entity.getTplPath());
            ps.setString(3, entity.getData());
            // Id is the last parameter because it belongs to the WHERE clause; the return is 0
            // when no row has that id.
            ps.setString(4, entity.getId());
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    public WriteStashEntity findOne(String username, String tplPath) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(FIND);
        try {
            ps.setString(1, username);
            ps.setString(2, tplPath);
            ResultSet rs = ps.executeQuery();
            try {
                if (!rs.next()) {
                    // No matching row gives null rather than an exception.
                    return null;
                }
                // Username and tplPath come from the arguments; only id and data are read from the
                // row.
                return new WriteStashEntity(rs.getString(1), username, tplPath, rs.getString(2));
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * @return 删除的行数
     */
    public int delete(String username, String tplPath) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(DELETE);
        try {
            ps.setString(1, username);
            ps.setString(2, tplPath);
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
