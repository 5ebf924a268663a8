/*
 * Checks the groupers over a single-column data model. Custom grouping must be refused by the
 * edition check. Function grouping puts equal values together in order of first appearance. The
 * continuum and list modes produce runs of adjacent values and one group per listed row.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.DataModel;
import com.fr.license.exception.RegistEditionException;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class GroupingTest {

    /**
     * A one-column model named "c" over the given values. getColumnIndex answers 0 for any name,
     * and hasRow is true only below values.length.
     */
    private static DataModel column(final Object... values) {
        return new DataModel() {
            public int getColumnCount() {
                return 1;
            }

            public int getColumnIndex(String name) {
                return 0;
            }

            public String getColumnName(int columnIndex) {
                return "c";
            }

            public boolean hasRow(int rowIndex) {
                return rowIndex < values.length;
            }

            public int getRowCount() {
                return values.length;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                return values[rowIndex];
            }

            public void release() {
            }
        };
    }

    @Test
    public void customGroupingIsAnEditionFeature() {
        CustomGrouper grouper = new CustomGrouper();
        try {
            // The test expects group to throw RegistEditionException instead of returning groups.
            grouper.group(column("a"), 0, null, Calculator.createCalculator());
            fail("custom grouping ran without the edition");
        } catch (RegistEditionException expected) {
            // refused by the edition check
        }
    }

    @Test
    public void sameValuesGroupInOrderOfFirstAppearance() {
        // The values b, a, b, null, a give three groups: b at rows {0,2}, a at rows {1,4}, and
        // null at row {3}, in order of first appearance.
        Group[] groups = new FunctionGrouper().group(column("b", "a", "b", null, "a"), 0, null, Calculator.createCalculator());
        assertEquals(3, groups.length);
        assertEquals("b", groups[0].getValue());
        assertArrayEquals(new int[]{0, 2}, groups[0].getArray());
        assertArrayEquals(new int[]{1, 4}, groups[1].getArray());
        assertEquals(null, groups[2].getValue());
    }

    @Test
    public void continuumAndListModes() {
        DataModel dm = column("x", "x", "y", "x");
        // In continuum mode only adjacent equal values join. x, x, y, x gives x{0,1}, y{2} and
        // x{3}, which makes three groups.
        Group[] adjacent = new FunctionGrouper(RecordGrouper.CONTINUUM).group(dm, 0, null, Calculator.createCalculator());
        assertEquals(3, adjacent.length);
        assertArrayEquals(new int[]{0, 1}, adjacent[0].getArray());
        // In list mode with rows {3,1}, each listed row forms its own group in the given order.
        // Both groups hold "x", and the first holds row 3.
        Group[] list = new FunctionGrouper(RecordGrouper.LIST).group(dm, 0, new int[]{3, 1}, Calculator.createCalculator());
        assertEquals(Arrays.asList("x", "x"), Arrays.asList(list[0].getValue(), list[1].getValue()));
        assertArrayEquals(new int[]{3}, list[0].getArray());
    }
}
