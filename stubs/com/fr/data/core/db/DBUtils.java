// Stand-in for the maker's JDBC helper: column metadata, binding values by column type,
// commit/rollback/close, and the embedded database.
package com.fr.data.core.db;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.stable.Primitive;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

public class DBUtils {

    /**
     * Folder of the embedded databases; the setting "fr.embedded.db.dir" points it elsewhere.
     */
    public static final String EMBEDDED_DB_DIR_PROPERTY = "fr.embedded.db.dir";

    private static final String MISMATCH = "Fine-Engine_Write_Column_Type_Mismatch";

    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "HH:mm:ss"
    };

    private DBUtils() {
    }

    /**
     * Runs the select (normally one that returns no row) and reads the columns of its result.
     */
    public static ColumnInformation[] checkInColumnInformation(Connection conn, Dialect dialect, String sql) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            stmt.setMaxRows(1);
            ResultSet rs = stmt.executeQuery(sql);
            try {
                ResultSetMetaData md = rs.getMetaData();
                ColumnInformation[] infos = new ColumnInformation[md.getColumnCount()];
                for (int i = 0; i < infos.length; i++) {
                    String label = md.getColumnLabel(i + 1);
                    infos[i] = new ColumnInformation(label == null || label.length() == 0 ? md.getColumnName(i + 1) : label,
                            md.getColumnType(i + 1), md.getColumnTypeName(i + 1), md.getPrecision(i + 1));
                }
                return infos;
            } finally {
                rs.close();
            }
        } finally {
            stmt.close();
        }
    }

    /**
     * True for the values that are written as SQL NULL.
     */
    public static boolean isNullValue(Object value) {
        return value == null || value == Primitive.NULL;
    }

    /**
     * Binds value to the parameter at index with the setter that fits the column's JDBC type.
     * A value that can't be turned into that type raises a ColumnMismatchException that names the
     * cell (colDefValue) it came from.
     */
    public static void applyColumnTypeValue(Dialect dialect, Connection conn, Table table, String columnName,
                                            Object colDefValue, PreparedStatement ps, int index,
                                            int columnType, Object value) throws SQLException {
        if (value instanceof Primitive) {
            value = null;
        }
        if (value == null) {
            ps.setNull(index, columnType == 0 ? Types.VARCHAR : columnType);
            return;
        }
        try {
            bind(ps, index, columnType, value);
        } catch (IllegalArgumentException e) {
            throw new ColumnMismatchException(MISMATCH + (colDefValue == null ? columnName : colDefValue), e);
        }
    }

    private static void bind(PreparedStatement ps, int index, int type, Object value) throws SQLException {
        boolean blank = value instanceof String && ((String) value).trim().length() == 0;
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                ps.setString(index, toText(value));
                return;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setInt(index, toNumber(value).intValue());
                }
                return;
            case Types.BIGINT:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setLong(index, toNumber(value).longValue());
                }
                return;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setDouble(index, toNumber(value).doubleValue());
                }
                return;
            case Types.DECIMAL:
            case Types.NUMERIC:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setBigDecimal(index, toBigDecimal(value));
                }
                return;
            case Types.BIT:
            case Types.BOOLEAN:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setBoolean(index, toBoolean(value));
                }
                return;
            case Types.DATE:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setDate(index, new java.sql.Date(toDate(value).getTime()));
                }
                return;
            case Types.TIME:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setTime(index, new java.sql.Time(toDate(value).getTime()));
                }
                return;
            case Types.TIMESTAMP:
                if (blank) {
                    ps.setNull(index, type);
                } else {
                    ps.setTimestamp(index, new java.sql.Timestamp(toDate(value).getTime()));
                }
                return;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                ps.setBytes(index, value instanceof byte[] ? (byte[]) value : value.toString().getBytes());
                return;
            default:
                ps.setObject(index, value);
        }
    }

    private static String toText(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value);
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
                || value instanceof java.sql.Timestamp)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) value);
        }
        return value.toString();
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + value, e);
        }
    }

    private static BigDecimal toBigDecimal(Object value) {
        Number n = toNumber(value);
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        if (n instanceof Double || n instanceof Float) {
            return BigDecimal.valueOf(n.doubleValue());
        }
        return BigDecimal.valueOf(n.longValue());
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String s = value.toString().trim();
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
            return false;
        }
        throw new IllegalArgumentException("not a boolean: " + value);
    }

    private static java.util.Date toDate(Object value) {
        if (value instanceof java.util.Date) {
            return (java.util.Date) value;
        }
        if (value instanceof Number) {
            return new java.util.Date(((Number) value).longValue());
        }
        String s = value.toString().trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            java.util.Date d = f.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        throw new IllegalArgumentException("not a date: " + value);
    }

    public static void rollback(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            if (!conn.isClosed() && !conn.getAutoCommit()) {
                conn.rollback();
            }
        } catch (SQLException ignore) {
            // nothing more to undo
        }
    }

    public static void commit(Connection conn) throws SQLException {
        if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
            conn.commit();
        }
    }

    /**
     * Commits every connection of the map, then closes them all.
     */
    public static void commitConnections(Map connections) throws SQLException {
        if (connections == null) {
            return;
        }
        try {
            for (Iterator it = connections.values().iterator(); it.hasNext(); ) {
                commit((Connection) it.next());
            }
        } finally {
            for (Iterator it = connections.values().iterator(); it.hasNext(); ) {
                closeConnection((Connection) it.next());
            }
        }
    }

    public static void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException ignore) {
            // already closed
        }
    }

    public static void closeStatement(Statement stmt) {
        if (stmt == null) {
            return;
        }
        try {
            stmt.close();
        } catch (SQLException ignore) {
            // already closed
        }
    }

    /**
     * The embedded H2 database of that name, kept in the folder of the setting
     * fr.embedded.db.dir (the temp folder when it is not set).
     */
    public static com.fr.data.impl.Connection getEmbeddedDB(String name, int version) {
        String dir = System.getProperty(EMBEDDED_DB_DIR_PROPERTY, System.getProperty("java.io.tmpdir"));
        String url = "jdbc:h2:" + new File(dir, name).getAbsolutePath();
        return new JDBCDatabaseConnection("org.h2.Driver", url, "sa", "");
    }
}
