package com.fr.base.chart.chartdata;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.base.present.Present;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

import java.util.Set;

/**
 * The definition of where a chart's data comes from (a data set or report cells) and how it is
 * cut down: top-N categories and series, null handling, display formats.
 */
public interface TopDefinitionProvider extends XMLable {

    Present getSeriesPresent();

    void setSeriesPresent(Present seriesPresent);

    Present getCategoryPresent();

    void setCategoryPresent(Present categoryPresent);

    /**
     * How many top categories are kept when the data is cut down; see ChartData.dealDiscard.
     */
    int getTopCate();

    void setTopCate(int topCate);

    /**
     * How many top series are kept, as for categories.
     */
    int getTopSeries();

    void setTopSeries(int topSeries);

    /**
     * Whether categories beyond the top ones are dropped instead of aggregated into an "other"
     * item.
     */
    boolean isDiscardOtherCate();

    void setDiscardOtherCate(boolean discardOtherCate);

    boolean isDiscardOtherSeries();

    void setDiscardOtherSeries(boolean discardOtherSeries);

    /**
     * Whether null categories are dropped from the data; series have their own flag below.
     */
    boolean isDiscardNullCate();

    void setDiscardNullCate(boolean discardNullCate);

    boolean isDiscardNullSeries();

    void setDiscardNullSeries(boolean discardNullSeries);

    /**
     * @return the number of extra category levels (0 for plain categories)
     */
    int getMoreCateSize();

    /**
     * Applies top-N, null discarding and display formats to the data.
     */
    ChartData createTopChartData(ChartData chartData, Calculator calculator);

    JSONObject createDataConfig() throws JSONException;

    String getDataDefinitionType();

    String[] dependence(CalculatorProvider calculator);

    boolean isSupportAutoRefresh();

    /**
     * Hands the definition's formulas to the processor; definitions without formulas have none.
     */
    default void dealFormula(FormulaProcessor processor) {
    }

    /**
     * Adds the names of the data sets used; definitions on cells use none.
     */
    default void addDataSetNames(Set<String> nameSet) {
    }

    Object clone() throws CloneNotSupportedException;
}
