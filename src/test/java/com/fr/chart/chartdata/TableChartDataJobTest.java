/*
 * Computes chart data from table data sets and checks grouping, summing, top-N trimming and the
 * hiding of empty categories. calculatorWith gives a Calculator whose TableDataSource attribute is
 * a map of named sets, and OneValueCDDefinition.calcu4ChartData finds its data there by name.
 * sales is the shared five-row set, also lent to other tests through salesData. Two tests call
 * NormalChartData.dealDiscard directly on hand-made data.
 */
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job: chart data from a table data set (TableDataDefinition.calcu4ChartData, with top-N).
 */
public class TableChartDataJobTest {

    public static Calculator calculatorWith(final String name, final TableData data) {
        // The anonymous source captures this map, so putTableData and removeTableData change what
        // later getTableData calls see; any other name gives null.
        final Map<String, TableData> sets = new HashMap<String, TableData>();
        sets.put(name, data);
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, new TableDataSource() {
            public TableData getTableData(String tableName) {
                return sets.get(tableName);
            }

            public Iterator getTableDataNameIterator() {
                return sets.keySet().iterator();
            }

            public void putTableData(String tableName, TableData tableData) {
                sets.put(tableName, tableData);
            }

            // Renaming always reports false and changes nothing.
            public boolean renameTableData(String oldName, String newName) {
                return false;
            }

            public void removeTableData(String tableName) {
                sets.remove(tableName);
            }

            public void clearAllTableData() {
                sets.clear();
            }
        });
        return calculator;
    }

    /**
     * Gives public access to the same fixture; each call builds a new EmbeddedTableData.
     */
    public static EmbeddedTableData salesData() {
        return sales();
    }

    static EmbeddedTableData sales() {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("region", String.class);
        data.addColumn("product", String.class);
        data.addColumn("amount", Integer.class);
        // East has two Tea rows, so a sum over region and product gives East/Tea 15, West/Tea 7,
        // North/Coffee 3 and East/Coffee 4.
        data.addRow(new Object[]{"East", "Tea", 10});
        data.addRow(new Object[]{"East", "Tea", 5});
        data.addRow(new Object[]{"West", "Tea", 7});
        data.addRow(new Object[]{"North", "Coffee", 3});
        data.addRow(new Object[]{"East", "Coffee", 4});
        return data;
    }

    @Test
    public void sumsTheValuesPerSeriesAndCategoryAndKeepsTheTopCategories() {
        // region supplies the categories and product the series, as the assertions show: three
        // regions, with East first.
        OneValueCDDefinition definition = new OneValueCDDefinition(new NameTableData("sales"), "region", "product", "amount", new SumFunction());
        ChartData all = definition.calcu4ChartData(calculatorWith("sales", sales()), null);
        assertEquals(3, all.getCategoryLabelCount());
        NormalChartData normal = (NormalChartData) all;
        assertEquals("East", normal.getCategoryOriginalLabel(0));
        // East with Tea sums 10 + 5 = 15.
        assertEquals(15.0, normal.getValueAt(0, 0).doubleValue(), 0);

        // top 2 categories; the rest are summed into one more "other" category
        definition.setTopCate(2);
        ChartData top = definition.calcu4ChartData(calculatorWith("sales", sales()), null);
        System.out.println("top-2 categories: " + top.getCategoryLabelCount() + " last " + top.getCategoryOriginalLabel(2));
        assertEquals(3, top.getCategoryLabelCount());
        // discarding the rest leaves only the top 2
        definition.setDiscardOtherCate(true);
        ChartData discarded = definition.calcu4ChartData(calculatorWith("sales", sales()), null);
        assertEquals(2, discarded.getCategoryLabelCount());
    }

    @Test
    public void hidingEmptyCategoriesStillKeepsOnlyTheTopCategories() {
        NormalChartData data = new NormalChartData(new Object[]{"East", "West", "North", "South"},
                new Object[]{"Tea"}, new Object[][]{{10, null, 7, 3}});
        // With a top count of 2, West is hidden for its null value, and the two kept are East and
        // North, with North at index 1.
        data.dealDiscard(2, -1, true, true, true, false);
        assertEquals(2, data.getCategoryLabelCount());
        assertEquals("North", data.getCategoryOriginalLabel(1));
    }

    @Test
    public void hidingEmptyCategoriesCopesWithAShortValueRow() {
        NormalChartData data = new NormalChartData(new Object[]{"East", "West", "North"},
                new Object[]{"Tea"}, new Object[][]{{10, 7}});
        // The value row has two entries for three categories. North has no value, so it is hidden
        // as empty, leaving East and West, with West's 7 at index 1.
        data.dealDiscard(-1, -1, true, true, true, false);
        assertEquals(2, data.getCategoryLabelCount());
        assertEquals(7.0, data.getValueAt(0, 1).doubleValue(), 0);
    }

    @Test
    public void aMissingDataSetGivesNoChartData() {
        OneValueCDDefinition definition = new OneValueCDDefinition(new NameTableData("nosuch"), "region", "product", "amount", new SumFunction());
        // The calculator knows only sales, so nosuch resolves to no table and the result is null
        // rather than empty chart data.
        assertNull(definition.calcu4ChartData(calculatorWith("sales", sales()), null));
    }
}
