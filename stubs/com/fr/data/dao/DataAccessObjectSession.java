// Stand-in for the maker's DAO session: stores, finds and removes objects of mapped classes over
// JDBC, one connection per call.
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every field of a mapped class is kept in the column of the same name; the primary key is a
 * long, -1 until the object is first saved.
 */
public class DataAccessObjectSession {

    private final DatabaseAccessObjectProperties properties;

    public DataAccessObjectSession(DatabaseAccessObjectProperties properties) {
        this.properties = properties;
    }

    private ObjectTableMapper mapper(Class<?> cls) {
        for (ObjectTableMapper m : properties.getAllObjTableMappers()) {
            if (m.getClassType() == cls) {
                return m;
            }
        }
        throw new IllegalArgumentException("Not a mapped class: " + cls.getName());
    }

    private Connection connect() throws Exception {
        return properties.createDatabaseConnection().createConnection();
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignore) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static String typeSQL(FieldColumnMapper m) {
        int size = m.getColumnSize() == null ? 255 : m.getColumnSize().getSize();
        switch (m.getColumnType()) {
            case Types.BIGINT:
                return "BIGINT";
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "INTEGER";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return "DOUBLE";
            case Types.BOOLEAN:
            case Types.BIT:
                return "BOOLEAN";
            case Types.TIMESTAMP:
            case Types.DATE:
                return "TIMESTAMP";
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "CLOB";
            default:
                return "VARCHAR(" + size + ")";
        }
    }

    void createTableIfAbsent(ObjectTableMapper mapper) throws Exception {
        Connection conn = connect();
        try {
            DatabaseMetaData md = conn.getMetaData();
            String name = mapper.getTable().getName();
            for (String n : new String[]{name, name.toUpperCase(), name.toLowerCase()}) {
                try (ResultSet rs = md.getTables(null, mapper.getTable().getSchema(), n, null)) {
                    if (rs.next()) {
                        return;
                    }
                }
            }
            Dialect d = DialectFactory.generateDialect(conn);
            StringBuilder sb = new StringBuilder("CREATE TABLE ").append(mapper.getTable().toStatementSQLString(d)).append(" (");
            FieldColumnMapper[] ms = mapper.getFieldColumnMappers();
            for (int i = 0; i < ms.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(d.column2SQL(ms[i].getColumnName())).append(' ').append(typeSQL(ms[i]));
                if (ms[i].isPrimaryKey()) {
                    sb.append(" PRIMARY KEY");
                } else if (!ms[i].isNullable()) {
                    sb.append(" NOT NULL");
                }
            }
            sb.append(')');
            try (Statement st = conn.createStatement()) {
                st.execute(sb.toString());
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    private static void bind(Dialect d, Connection conn, ObjectTableMapper mapper, PreparedStatement ps, int index,
                             FieldColumnMapper m, Object value) throws SQLException {
        DBUtils.applyColumnTypeValue(d, conn, mapper.getTable(), m.getColumnName(), null, ps, index, m.getColumnType(), value);
    }

    private FieldColumnMapper column(ObjectTableMapper mapper, String fieldName) {
        for (FieldColumnMapper m : mapper.getFieldColumnMappers()) {
            if (m.getFieldName().equals(fieldName)) {
                return m;
            }
        }
        throw new IllegalArgumentException("No field " + fieldName);
    }

    /**
     * Inserts the object under a new id (one more than the largest one) and gives it that id.
     */
    public long save(Object obj) throws Exception {
        ObjectTableMapper mapper = mapper(obj.getClass());
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        Connection conn = connect();
        try {
            Dialect d = DialectFactory.generateDialect(conn);
            String table = mapper.getTable().toStatementSQLString(d);
            long id = 1;
            try (Statement st = conn.createStatement();
                 ResultSet rs = st.executeQuery("SELECT MAX(" + d.column2SQL(pk.getColumnName()) + ") FROM " + table)) {
                if (rs.next()) {
                    id = rs.getLong(1) + 1;
                }
            }
            field(obj.getClass(), pk.getFieldName()).set(obj, id);
            FieldColumnMapper[] ms = mapper.getFieldColumnMappers();
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < ms.length; i++) {
                cols.append(i > 0 ? ", " : "").append(d.column2SQL(ms[i].getColumnName()));
                marks.append(i > 0 ? ", ?" : "?");
            }
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")")) {
                for (int i = 0; i < ms.length; i++) {
                    bind(d, conn, mapper, ps, i + 1, ms[i], field(obj.getClass(), ms[i].getFieldName()).get(obj));
                }
                ps.executeUpdate();
            }
            DBUtils.commit(conn);
            return id;
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Writes all fields of a saved object back to its row.
     */
    public boolean update(Object obj) throws Exception {
        ObjectTableMapper mapper = mapper(obj.getClass());
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        long id = ((Number) field(obj.getClass(), pk.getFieldName()).get(obj)).longValue();
        java.util.Map<String, Object> fieldValues = new java.util.LinkedHashMap<String, Object>();
        for (FieldColumnMapper m : mapper.getFieldColumnMappers()) {
            if (!m.isPrimaryKey()) {
                fieldValues.put(m.getFieldName(), field(obj.getClass(), m.getFieldName()).get(obj));
            }
        }
        return update(obj.getClass(), id, fieldValues);
    }

    public boolean saveOrUpdate(Object obj) throws Exception {
        ObjectTableMapper mapper = mapper(obj.getClass());
        long id = ((Number) field(obj.getClass(), mapper.getPrimaryKeyMapper().getFieldName()).get(obj)).longValue();
        if (id >= 0 && load(obj.getClass(), id) != null) {
            return update(obj);
        }
        save(obj);
        return true;
    }

    /**
     * Sets the given fields of the row with that id.
     */
    public boolean update(Class<?> cls, long id, Map fieldValues) throws Exception {
        if (fieldValues == null || fieldValues.isEmpty()) {
            return false;
        }
        ObjectTableMapper mapper = mapper(cls);
        Connection conn = connect();
        try {
            Dialect d = DialectFactory.generateDialect(conn);
            List<FieldColumnMapper> ms = new ArrayList<FieldColumnMapper>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder set = new StringBuilder();
            for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                FieldColumnMapper m = column(mapper, String.valueOf(e.getKey()));
                set.append(ms.isEmpty() ? "" : ", ").append(d.column2SQL(m.getColumnName())).append(" = ?");
                ms.add(m);
                values.add(e.getValue());
            }
            PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
            String sql = "UPDATE " + mapper.getTable().toStatementSQLString(d) + " SET " + set
                    + " WHERE " + d.column2SQL(pk.getColumnName()) + " = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < ms.size(); i++) {
                    bind(d, conn, mapper, ps, i + 1, ms.get(i), values.get(i));
                }
                ps.setLong(ms.size() + 1, id);
                int n = ps.executeUpdate();
                DBUtils.commit(conn);
                return n > 0;
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    public boolean deleteByPrimaryKey(Class<?> cls, long id) throws Exception {
        ObjectTableMapper mapper = mapper(cls);
        java.util.Map<String, Object> fieldValues = new java.util.HashMap<String, Object>();
        fieldValues.put(mapper.getPrimaryKeyMapper().getFieldName(), id);
        return deleteByFields(cls, fieldValues);
    }

    /**
     * Removes every row whose fields have all the given values.
     */
    public boolean deleteByFields(Class<?> cls, Map fieldValues) throws Exception {
        ObjectTableMapper mapper = mapper(cls);
        Connection conn = connect();
        try {
            Dialect d = DialectFactory.generateDialect(conn);
            List<Object[]> conditions = new ArrayList<Object[]>();
            String where = where(d, mapper, fieldValues, conditions);
            try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + mapper.getTable().toStatementSQLString(d) + where)) {
                bindConditions(d, conn, mapper, ps, conditions);
                int n = ps.executeUpdate();
                DBUtils.commit(conn);
                return n > 0;
            }
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    private String where(Dialect d, ObjectTableMapper mapper, Map fieldValues, List<Object[]> conditions) {
        StringBuilder sb = new StringBuilder();
        if (fieldValues != null) {
            for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                FieldColumnMapper m = column(mapper, String.valueOf(e.getKey()));
                sb.append(conditions.isEmpty() ? " WHERE " : " AND ").append(d.column2SQL(m.getColumnName()));
                if (e.getValue() == null) {
                    sb.append(" IS NULL");
                } else {
                    sb.append(" = ?");
                    conditions.add(new Object[]{m, e.getValue()});
                }
            }
        }
        return sb.toString();
    }

    private void bindConditions(Dialect d, Connection conn, ObjectTableMapper mapper, PreparedStatement ps,
                                List<Object[]> conditions) throws SQLException {
        for (int i = 0; i < conditions.size(); i++) {
            bind(d, conn, mapper, ps, i + 1, (FieldColumnMapper) conditions.get(i)[0], conditions.get(i)[1]);
        }
    }

    public Object load(Class<?> cls, long id) throws Exception {
        ObjectTableMapper mapper = mapper(cls);
        java.util.Map<String, Object> fv = new java.util.HashMap<String, Object>();
        fv.put(mapper.getPrimaryKeyMapper().getFieldName(), id);
        List list = listByFieldValues(cls, fv);
        return list.isEmpty() ? null : list.get(0);
    }

    public List list(Class<?> cls) throws Exception {
        return listByFieldValues(cls, null);
    }

    /**
     * The objects whose fields have all the given values, in id order; empty when the query fails.
     */
    public List listByFieldValues(Class<?> cls, Map fieldValues) {
        List<Object> result = new ArrayList<Object>();
        ObjectTableMapper mapper = mapper(cls);
        Connection conn = null;
        try {
            conn = connect();
            Dialect d = DialectFactory.generateDialect(conn);
            List<Object[]> conditions = new ArrayList<Object[]>();
            String sql = "SELECT * FROM " + mapper.getTable().toStatementSQLString(d) + where(d, mapper, fieldValues, conditions)
                    + " ORDER BY " + d.column2SQL(mapper.getPrimaryKeyMapper().getColumnName());
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bindConditions(d, conn, mapper, ps, conditions);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Object obj = cls.getDeclaredConstructor().newInstance();
                        for (FieldColumnMapper m : mapper.getFieldColumnMappers()) {
                            Field f = field(cls, m.getFieldName());
                            Object v = rs.getObject(m.getColumnName());
                            if (v instanceof java.sql.Clob) {
                                java.sql.Clob c = (java.sql.Clob) v;
                                v = c.getSubString(1, (int) c.length());
                            }
                            if (f.getType() == long.class) {
                                f.setLong(obj, v == null ? 0 : ((Number) v).longValue());
                            } else if (f.getType() == int.class) {
                                f.setInt(obj, v == null ? 0 : ((Number) v).intValue());
                            } else if (f.getType() == boolean.class) {
                                f.setBoolean(obj, Boolean.TRUE.equals(v));
                            } else {
                                f.set(obj, v);
                            }
                        }
                        result.add(obj);
                    }
                }
            }
        } catch (Exception e) {
            return new ArrayList<Object>();
        } finally {
            DBUtils.closeConnection(conn);
        }
        return result;
    }
}
