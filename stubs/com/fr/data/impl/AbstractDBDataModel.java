// Stand-in for the maker's database data model: the rows of a SQL query, read from JDBC as they
// are asked for.
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.general.data.TableDataException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The query runs on the first use; rows are read up to the one asked for and kept, and the
 * connection is closed once the last row is read or the model is released.
 */
public abstract class AbstractDBDataModel extends AbstractDataModel {

    protected Connection database;
    protected String sql;

    private transient java.sql.Connection conn;
    private transient Statement stmt;
    private transient ResultSet rs;
    private String[] columnNames;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private boolean finished;

    protected AbstractDBDataModel(Connection database, String sql) {
        this.database = database;
        this.sql = sql;
    }

    public Connection getDatabase() {
        return database;
    }

    public String getSql() {
        return sql;
    }

    /**
     * How many rows the driver fetches at a time; 0 leaves it to the driver.
     */
    protected int getFetchSize() {
        return 0;
    }

    private synchronized void init() throws TableDataException {
        if (columnNames != null) {
            return;
        }
        if (database == null || sql == null || sql.trim().length() == 0) {
            columnNames = new String[0];
            finished = true;
            return;
        }
        try {
            conn = database.createConnection();
            stmt = conn.createStatement();
            if (getFetchSize() > 0) {
                stmt.setFetchSize(getFetchSize());
            }
            rs = stmt.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            String[] names = new String[md.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                String label = md.getColumnLabel(i + 1);
                names[i] = label == null || label.length() == 0 ? md.getColumnName(i + 1) : label;
            }
            columnNames = names;
        } catch (Exception e) {
            closeQuietly();
            throw new TableDataException(e.getMessage(), e);
        }
    }

    private synchronized void readTo(int row) throws TableDataException {
        init();
        try {
            while (!finished && rows.size() <= row) {
                if (rs.next()) {
                    Object[] values = new Object[columnNames.length];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = readValue(rs.getObject(i + 1));
                    }
                    rows.add(values);
                } else {
                    finished = true;
                    closeQuietly();
                }
            }
        } catch (Exception e) {
            finished = true;
            closeQuietly();
            throw new TableDataException(e.getMessage(), e);
        }
    }

    private static Object readValue(Object value) throws Exception {
        if (value instanceof Clob) {
            StringBuilder sb = new StringBuilder();
            try (Reader r = ((Clob) value).getCharacterStream()) {
                char[] buf = new char[4096];
                for (int n; (n = r.read(buf)) > 0; ) {
                    sb.append(buf, 0, n);
                }
            }
            return sb.toString();
        }
        if (value instanceof Blob) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = ((Blob) value).getBinaryStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return new BlobDelegate((Blob) value, out.toByteArray());
        }
        return value;
    }

    private void closeQuietly() {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException ignore) {
            // closing anyway
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException ignore) {
            // closing anyway
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException ignore) {
            // closing anyway
        }
        rs = null;
        stmt = null;
        conn = null;
    }

    public int getColumnCount() throws TableDataException {
        init();
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        init();
        return columnIndex >= 0 && columnIndex < columnNames.length ? columnNames[columnIndex] : null;
    }

    public boolean hasRow(int rowIndex) throws TableDataException {
        if (rowIndex < 0) {
            return false;
        }
        readTo(rowIndex);
        return rowIndex < rows.size();
    }

    public int getRowCount() throws TableDataException {
        readTo(Integer.MAX_VALUE - 1);
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex) || columnIndex < 0 || columnIndex >= columnNames.length) {
            return null;
        }
        return rows.get(rowIndex)[columnIndex];
    }

    public synchronized void release() throws Exception {
        closeQuietly();
        finished = true;
    }

    /**
     * Groups all rows level by level: level j groups by column columns[j] under the key made of
     * the values of the levels before it (up to level groupIndex; -1 means all levels).
     *
     * @return one GroupColumnMap per level
     */
    public Object[] iterateResultSet4Group(int[] columns, int groupIndex, Grouper[] groupers) throws TableDataException {
        int rowCount = getRowCount();
        GroupColumnMap[] maps = new GroupColumnMap[columns.length];
        for (int j = 0; j < maps.length; j++) {
            maps[j] = new GroupColumnMap();
        }
        for (int row = 0; row < rowCount; row++) {
            String parentKey = "";
            for (int j = 0; j < columns.length; j++) {
                Object value = getValueAt(row, columns[j]);
                if (groupers != null && j < groupers.length && groupers[j] != null) {
                    value = groupers[j].groupValue(value);
                }
                Group group = maps[j].getOrCreate(parentKey).getOrCreate(value);
                group.addRow(row);
                if (groupIndex == -1 || j <= groupIndex) {
                    parentKey = parentKey + String.valueOf(value);
                }
            }
        }
        return maps;
    }
}
