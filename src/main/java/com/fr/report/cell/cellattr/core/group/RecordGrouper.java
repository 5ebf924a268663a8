package com.fr.report.cell.cellattr.core.group;

import com.fr.data.impl.Grouper;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Puts the rows of a data column into groups. This base grouper lists the records: every row is
 * a group of its own, shown with the row's value.
 */
public abstract class RecordGrouper implements Grouper, XMLable {

    /**
     * Same values in one group.
     */
    public static final int GROUPING = 0;
    /**
     * Every record a group of its own.
     */
    public static final int LIST = 1;
    /**
     * Adjacent rows with the same value in one group.
     */
    public static final int CONTINUUM = 2;

    /**
     * The base grouper always reports LIST; FunctionGrouper overrides this with its own mode.
     */
    public int getDivideMode() {
        return LIST;
    }

    /**
     * Groups the rows (all rows when rowIndexes is null) by the column's values; a column index of
     * -1 groups the rows with no value.
     */
    public Group[] group(DataModel dm, int dataColumnIndex, int[] rowIndexes, Calculator cal) {
        // One group per row, in the order of the rows, each holding just that row.
        int[] rows = rowIndexes == null ? allRows(dm) : rowIndexes;
        Group[] groups = new Group[rows.length];
        for (int i = 0; i < rows.length; i++) {
            groups[i] = new Group(groupValue(valueAt(dm, rows[i], dataColumnIndex)), new int[]{rows[i]});
        }
        return groups;
    }

    /**
     * A failing row count is logged and gives no rows, so grouping then yields no groups.
     */
    protected static int[] allRows(DataModel dm) {
        try {
            int count = dm.getRowCount();
            int[] rows = new int[count];
            for (int i = 0; i < count; i++) {
                rows[i] = i;
            }
            return rows;
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    protected static Object valueAt(DataModel dm, int row, int column) {
        // A negative column index, such as -1, gives null without reading the model.
        if (column < 0) {
            return null;
        }
        try {
            return dm.getValueAt(row, column);
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * All instances of the same class compare equal; FunctionGrouper overrides this to compare its
     * mode.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
