// Stand-in for the maker's class/table mapper: which table a class is stored in, and how its
// fields map to columns.
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;

public class ObjectTableMapper {

    private final Class<?> clazz;
    private final Table table;
    private final FieldColumnMapper[] fieldColumnMappers;
    private final String[][] uniqueKeys;
    private final Object extra;

    public ObjectTableMapper(Class<?> clazz, Table table, FieldColumnMapper[] fieldColumnMappers,
                             String[][] uniqueKeys, Object extra) {
        this.clazz = clazz;
        this.table = table;
        this.fieldColumnMappers = fieldColumnMappers;
        this.uniqueKeys = uniqueKeys;
        this.extra = extra;
    }

    public Class<?> getClassType() {
        return clazz;
    }

    public Table getTable() {
        return table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    public String[][] getUniqueKeys() {
        return uniqueKeys;
    }

    public PrimaryKeyFCMapper getPrimaryKeyMapper() {
        for (FieldColumnMapper m : fieldColumnMappers) {
            if (m instanceof PrimaryKeyFCMapper) {
                return (PrimaryKeyFCMapper) m;
            }
        }
        return null;
    }
}
