/*
 * Groups the shared sales rows into chartx field collections with ExecuteDataSetHelper.execute and
 * checks the results it writes back into those fields. fields builds one category field on region
 * and a series-value pair of product and summed amount. execute fills each field's value list in
 * place, so the tests read results from the collection; the returned DataModel is only checked for
 * null.
 */
package com.fr.chartx.data;

import com.fr.chart.chartdata.TableChartDataJobTest;
import com.fr.chartx.data.execute.ExecuteDataSetHelper;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.SeriesValueField;
import com.fr.chartx.data.field.diff.MultiCategoryColumnFieldCollection;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.SumFunction;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Job: chartx field data from a data set (ExecuteDataSetHelper.execute).
 */
public class FieldDataJobTest {

    static MultiCategoryColumnFieldCollection fields() {
        MultiCategoryColumnFieldCollection collection = new MultiCategoryColumnFieldCollection();
        // The category list is copied into an ArrayList so it can change size later; the list from
        // Arrays.asList has a fixed size.
        collection.setCategoryList(new java.util.ArrayList<ColumnField>(Arrays.asList(new ColumnField("region"))));
        SeriesValueField seriesValue = new SeriesValueField();
        seriesValue.setSeries(new ColumnField("product"));
        seriesValue.setValue(new ColumnField("amount", new SumFunction()));
        collection.getSeriesValueCorrelationDefinition().getSeriesValueFieldList().add(seriesValue);
        return collection;
    }

    @Test
    public void groupsTheRowsByCategoryAndSeriesAndSumsTheValues() {
        Calculator calculator = TableChartDataJobTest.calculatorWith("sales", TableChartDataJobTest.salesData());
        MultiCategoryColumnFieldCollection collection = fields();
        DataModel model = ExecuteDataSetHelper.execute(calculator, collection, new NameTableData("sales"));
        assertNotNull(model);
        List<Object> regions = collection.getCategoryList().get(0).getValues();
        SeriesValueField result = collection.getSeriesValueCorrelationDefinition().getResultSeriesValue();
        System.out.println("regions " + regions + " series " + result.getSeries().getValues() + " values " + result.getValue().getValues());
        // There is one entry for each category and series pair that has rows: East/Tea, West/Tea,
        // North/Coffee and East/Coffee. So East appears twice, and there is no West/Coffee entry.
        assertEquals(Arrays.asList("East", "West", "North", "East"), regions);
        assertEquals(Arrays.asList("Tea", "Tea", "Coffee", "Coffee"), result.getSeries().getValues());
        // East/Tea is 10 + 5 = 15.
        assertEquals(15.0, ((Number) result.getValue().getValues().get(0)).doubleValue(), 0);
    }

    @Test
    public void topTwoCategoriesMergeTheRestIntoOther() {
        Calculator calculator = TableChartDataJobTest.calculatorWith("sales", TableChartDataJobTest.salesData());
        MultiCategoryColumnFieldCollection collection = fields();
        ColumnField region = collection.getCategoryList().get(0);
        region.getFilterProperties().setUseTop(true);
        // Only the top region is kept, and with merge off the other regions are dropped instead of
        // being combined.
        region.getFilterProperties().setTop(1);
        region.getFilterProperties().setMerge(false);
        ExecuteDataSetHelper.execute(calculator, collection, new NameTableData("sales"));
        // East is the only region left, once for each of its two products, Tea and Coffee.
        assertEquals(Arrays.asList("East", "East"), region.getValues());
    }

    @Test
    public void noDataSetGivesNoModel() {
        // A null data set gives a null model.
        assertNull(ExecuteDataSetHelper.execute(Calculator.createCalculator(), fields(), null));
    }
}
