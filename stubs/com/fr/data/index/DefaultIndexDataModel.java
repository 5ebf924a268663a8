// Stand-in for the maker's indexed data model: a data model with a value index per column, for
// fast "rows where column = value" lookups.
package com.fr.data.index;

import com.fr.data.AbstractDataModel;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultIndexDataModel extends AbstractDataModel {

    private final DataModel model;
    private final Map<Integer, Map<String, BitSet>> indexes = new HashMap<Integer, Map<String, BitSet>>();

    public DefaultIndexDataModel(DataModel model) {
        this.model = model;
    }

    public DataModel getDataModel() {
        return model;
    }

    public int getColumnCount() throws TableDataException {
        return model.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return model.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return model.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return model.getValueAt(rowIndex, columnIndex);
    }

    public int getColumnIndexByName(String name) {
        return DataCoreUtils.getColumnIndexByName(model, name);
    }

    private static String key(Object value) {
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
        }
        return value == null ? "" : value.toString();
    }

    private synchronized Map<String, BitSet> index(int column) throws TableDataException {
        Map<String, BitSet> index = indexes.get(column);
        if (index == null) {
            index = new HashMap<String, BitSet>();
            for (int row = 0, count = model.getRowCount(); row < count; row++) {
                String k = key(model.getValueAt(row, column));
                BitSet set = index.get(k);
                if (set == null) {
                    set = new BitSet();
                    index.put(k, set);
                }
                set.set(row);
            }
            indexes.put(column, index);
        }
        return index;
    }

    /**
     * The rows, among the given ones and in their order, whose value in the column equals value
     * (numbers compare by value, the rest by text).
     */
    public int[] filter(int column, Object value, int[] rows) {
        BitSet set;
        try {
            set = index(column).get(key(value));
        } catch (TableDataException e) {
            return new int[0];
        }
        if (set == null) {
            return new int[0];
        }
        List<Integer> kept = new ArrayList<Integer>();
        for (int row : rows) {
            if (row >= 0 && set.get(row)) {
                kept.add(row);
            }
        }
        int[] a = new int[kept.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = kept.get(i);
        }
        return a;
    }

    public void release() throws Exception {
        indexes.clear();
        model.release();
    }
}
