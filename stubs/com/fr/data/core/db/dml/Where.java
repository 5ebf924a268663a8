// Stand-in for the maker's DML where clause: column conditions whose values are bound as parameters.
package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Conditions "column op ?" joined by AND (join 0) or OR (join 1, so that AND groups become
 * alternatives). A null value gives "column IS NULL" and binds nothing.
 */
public class Where implements Serializable, Cloneable {

    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;

    public static final int AND = 0;
    public static final int OR = 1;

    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<="};

    protected List<ColumnCondition> columns = new ArrayList<ColumnCondition>();

    public void addColumn(String name, int type, int op, Object value) {
        addColumn(name, type, op, value, AND);
    }

    public void addColumn(String name, int type, int op, Object value, int join) {
        columns.add(new ColumnCondition(name, type, op, value, join));
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int i) {
        return columns.get(i).name;
    }

    public Object getColumnValue(int i) {
        return columns.get(i).value;
    }

    /**
     * " WHERE a = ? AND b = ?", or "" when there is no condition.
     */
    public String toStatementSQLString(Dialect dialect) {
        return toSQL(dialect, true);
    }

    /**
     * The same clause with the values written in.
     */
    public String toNormalSQLString(Dialect dialect) {
        return toSQL(dialect, false);
    }

    private String toSQL(Dialect dialect, boolean statement) {
        if (columns.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < columns.size(); i++) {
            ColumnCondition c = columns.get(i);
            if (i > 0) {
                sb.append(c.join == OR ? " OR " : " AND ");
            }
            sb.append(dialect == null ? c.name : dialect.column2SQL(c.name));
            if (DBUtils.isNullValue(c.value)) {
                sb.append(c.op == NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
            } else {
                sb.append(' ').append(operator(c.op)).append(' ');
                sb.append(statement ? "?" : literal(c.value));
            }
        }
        return sb.toString();
    }

    private static String operator(int op) {
        return op >= 0 && op < OPERATORS.length ? OPERATORS[op] : "=";
    }

    private static String literal(Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Binds the values of the conditions from parameter index start on.
     *
     * @return the index after the last bound parameter
     */
    public int applyColumnTypeValue(Dialect dialect, Connection conn, Table table, PreparedStatement ps, int start) throws SQLException {
        int index = start;
        for (ColumnCondition c : columns) {
            if (DBUtils.isNullValue(c.value)) {
                continue;
            }
            DBUtils.applyColumnTypeValue(dialect, conn, table, c.name, null, ps, index, c.type, c.value);
            index++;
        }
        return index;
    }

    public Object clone() throws CloneNotSupportedException {
        Where w = (Where) super.clone();
        w.columns = new ArrayList<ColumnCondition>(columns);
        return w;
    }

    public String toString() {
        return toSQL(null, false);
    }

    protected static class ColumnCondition implements Serializable {
        final String name;
        final int type;
        final int op;
        final Object value;
        final int join;

        ColumnCondition(String name, int type, int op, Object value, int join) {
            this.name = name;
            this.type = type;
            this.op = op;
            this.value = value;
            this.join = join;
        }
    }
}
