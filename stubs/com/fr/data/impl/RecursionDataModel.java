// Stand-in for the maker's tree data model: the rows of a data model arranged as a tree by an id
// column and a parent id column.
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A row whose parent id names no row is a root (its parent id is "0"). The value path of a row
 * holds the ids from its root down to itself, padded with nulls to the depth of the deepest row.
 */
public class RecursionDataModel extends AbstractDataModel {

    public static final String ROOT_ID = "0";

    private final DataModel dataModel;
    private final int markField;
    private final int parentMarkField;

    private Object[][] valuePath;
    private String[] ids;
    private String[] parentIds;
    private boolean[] hasChildren;

    public RecursionDataModel(DataModel dataModel, int markField, int parentMarkField) {
        this.dataModel = dataModel;
        this.markField = markField;
        this.parentMarkField = parentMarkField;
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    public int getMarkField() {
        return markField;
    }

    public int getParentMarkField() {
        return parentMarkField;
    }

    /**
     * How many entries of the path are not null (the depth of its row plus one).
     */
    public static int getNotNullLength(Object[] path) {
        int n = 0;
        if (path != null) {
            for (Object o : path) {
                if (o != null) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String key(Object o) {
        return o == null ? null : o.toString();
    }

    private synchronized void build() throws TableDataException {
        if (valuePath != null) {
            return;
        }
        int rows = dataModel.getRowCount();
        int cols = dataModel.getColumnCount();
        ids = new String[rows];
        parentIds = new String[rows];
        hasChildren = new boolean[rows];
        Map<String, Integer> rowById = new HashMap<String, Integer>();
        for (int i = 0; i < rows; i++) {
            ids[i] = markField >= 0 && markField < cols ? key(dataModel.getValueAt(i, markField)) : String.valueOf(i + 1);
            if (ids[i] != null && !rowById.containsKey(ids[i])) {
                rowById.put(ids[i], i);
            }
        }
        for (int i = 0; i < rows; i++) {
            String parentId = parentMarkField >= 0 && parentMarkField < cols ? key(dataModel.getValueAt(i, parentMarkField)) : null;
            Integer parentRow = parentId == null ? null : rowById.get(parentId);
            if (parentRow == null || parentRow == i) {
                parentIds[i] = ROOT_ID;
            } else {
                parentIds[i] = parentId;
                hasChildren[parentRow] = true;
            }
        }
        List<List<Object>> paths = new ArrayList<List<Object>>();
        int depth = 1;
        for (int i = 0; i < rows; i++) {
            List<Object> path = new ArrayList<Object>();
            Set<Integer> seen = new HashSet<Integer>();
            int r = i;
            while (seen.add(r)) {
                path.add(0, markField >= 0 && markField < cols ? dataModel.getValueAt(r, markField) : ids[r]);
                Integer parentRow = ROOT_ID.equals(parentIds[r]) ? null : rowById.get(parentIds[r]);
                if (parentRow == null) {
                    break;
                }
                r = parentRow;
            }
            paths.add(path);
            depth = Math.max(depth, path.size());
        }
        Object[][] vp = new Object[rows][depth];
        for (int i = 0; i < rows; i++) {
            List<Object> path = paths.get(i);
            for (int k = 0; k < path.size(); k++) {
                vp[i][k] = path.get(k);
            }
        }
        valuePath = vp;
    }

    public Object[][] getValuePath() throws TableDataException {
        build();
        return valuePath;
    }

    public String getId(int row) throws TableDataException {
        build();
        return ids[row];
    }

    public String getParentId(int row) throws TableDataException {
        build();
        return parentIds[row];
    }

    public boolean hasChildren(int row) throws TableDataException {
        build();
        return hasChildren[row];
    }

    public int getColumnCount() throws TableDataException {
        return dataModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        return dataModel.getColumnName(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return dataModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        return dataModel.getValueAt(rowIndex, columnIndex);
    }

    public void release() throws Exception {
        dataModel.release();
    }
}
