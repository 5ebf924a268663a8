/*
 * Splits the rows of one data column into groups in one of three modes. LIST uses the base class,
 * which makes one group per row. CONTINUUM starts a new group whenever a row's value differs from
 * the previous row's. Any other mode merges all rows with an equal value into the group of that
 * value's first occurrence. In the CONTINUUM and merging modes, groups come out in the order of
 * their first row among the input rows, and each group lists its rows in input order.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common grouper of a data column: rows with the same value form a group (in the order the
 * values first appear), or adjacent rows with the same value, or every record alone.
 */
public class FunctionGrouper extends RecordGrouper {

    /**
     * Defaults to GROUPING; any value other than LIST or CONTINUUM groups like GROUPING.
     */
    private int divideMode = GROUPING;
    /**
     * Read, written and compared, but group does not use it.
     */
    private boolean custom = false;

    public FunctionGrouper() {
    }

    public FunctionGrouper(int divideMode) {
        this.divideMode = divideMode;
    }

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public Group[] group(DataModel dm, int dataColumnIndex, int[] rowIndexes, Calculator cal) {
        if (divideMode == LIST) {
            // LIST skips the bookkeeping below and makes one group per row.
            return super.group(dm, dataColumnIndex, rowIndexes, cal);
        }
        int[] rows = rowIndexes == null ? allRows(dm) : rowIndexes;
        List<Object> values = new ArrayList<Object>();
        List<List<Integer>> members = new ArrayList<List<Integer>>();
        // Maps a value to its group's position in values and members; only the merging path uses
        // it.
        Map<Object, Integer> index = new LinkedHashMap<Object, Integer>();
        for (int row : rows) {
            Object value = groupValue(valueAt(dm, row, dataColumnIndex));
            int at;
            if (divideMode == CONTINUUM) {
                // Compares only with the last group. For example, values A, A, B, A give three
                // groups: A with rows 0 and 1, B with row 2, and A with row 3.
                at = values.size() - 1;
                if (at < 0 || !ComparatorUtils.equals(values.get(at), value)) {
                    values.add(value);
                    members.add(new ArrayList<Integer>());
                    at = values.size() - 1;
                }
            } else {
                // Rows with no value map to the NullKey sentinel, so they share one group whose
                // value stays null. For example, values A, A, B, A give two groups: A with rows 0,
                // 1 and 3, and B with row 2.
                Object key = value == null ? NullKey.INSTANCE : value;
                Integer found = index.get(key);
                if (found == null) {
                    found = values.size();
                    index.put(key, found);
                    values.add(value);
                    members.add(new ArrayList<Integer>());
                }
                at = found;
            }
            members.get(at).add(row);
        }
        // values and members always grow together, so index i in each belongs to the same group.
        Group[] groups = new Group[values.size()];
        for (int i = 0; i < groups.length; i++) {
            List<Integer> list = members.get(i);
            int[] array = new int[list.size()];
            for (int j = 0; j < array.length; j++) {
                array[j] = list.get(j);
            }
            groups[i] = new Group(values.get(i), array);
        }
        return groups;
    }

    private enum NullKey {
        INSTANCE
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            divideMode = reader.getAttrAsInt("divideMode", GROUPING);
            custom = reader.getAttrAsBoolean("custom", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes only attributes, onto the element the caller has already started. custom is
        // written only when true, and readXML defaults it to false.
        writer.attr("divideMode", divideMode);
        if (custom) {
            writer.attr("custom", true);
        }
    }

    public boolean equals(Object o) {
        return o instanceof FunctionGrouper && ((FunctionGrouper) o).divideMode == divideMode
                && ((FunctionGrouper) o).custom == custom;
    }

    public int hashCode() {
        // Hashes the mode only; equal objects share the mode, so this agrees with equals.
        return divideMode;
    }
}
