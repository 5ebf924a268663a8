/*
 * Records the uuids of a multi-category chart's category, series and value fields as a JSON
 * object, keyed by hyperlink parameter formula names, and returns itself as the result. execute
 * reads the multi-category column collection from the definition, gathers the category uuids in
 * order, and then writes four keys.
 */
package com.fr.chartx.data.result.diff;

import com.fr.chartx.data.AbstractDataDefinition;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.SeriesValueField;
import com.fr.chartx.data.field.diff.MultiCategoryColumnFieldCollection;
import com.fr.chartx.data.result.ChartDataProcessor;
import com.fr.chartx.data.result.ChartDataResult;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.List;

public class MultiCategoryFieldIDResultProcessor extends JSONObject implements ChartDataResult, ChartDataProcessor<AbstractDataDefinition, MultiCategoryFieldIDResultProcessor> {

    @Override
    public void execute(AbstractDataDefinition provider) {
        MultiCategoryColumnFieldCollection columnFieldCollection = provider.getColumnFieldCollection(MultiCategoryColumnFieldCollection.class);
        List<ColumnField> categoryList = columnFieldCollection.getCategoryList();

        // Category uuids are kept in the list's order, so the array lines up with the category
        // levels.
        JSONArray ids = JSONArray.create();
        for (ColumnField category : categoryList) {
            ids.put(category.uuid());
        }

        // Series and value come from the resolved series-value pairing, not from the raw field
        // lists.
        SeriesValueField seriesValue = columnFieldCollection.getSeriesValueCorrelationDefinition().getResultSeriesValue();
        ColumnField series = seriesValue.getSeries();
        ColumnField value = seriesValue.getValue();


        put(HyperLinkParaHelper.ORIGINAL_CATEGORY_ARRAY.getFormulaContent(), ids);
        // The last category in the list fills the single-category key, so at least one category is
        // required; with an empty list get(-1) throws.
        put(HyperLinkParaHelper.ORIGINAL_CATEGORY.getFormulaContent(), categoryList.get(categoryList.size() - 1).uuid());
        put(HyperLinkParaHelper.ORIGINAL_SERIES.getFormulaContent(), series.uuid());
        put(HyperLinkParaHelper.VALUE.getFormulaContent(), value.uuid());

    }

    @Override
    public MultiCategoryFieldIDResultProcessor getResult() {
        return this;
    }
}
