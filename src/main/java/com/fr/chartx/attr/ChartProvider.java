package com.fr.chartx.attr;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.ChartWebParaProvider;
import com.fr.chart.chartattr.Chart;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

import java.awt.Image;
import java.text.Format;
import java.util.Set;

/**
 * One chart of a chart collection, whatever its kind: builds its glyph from data, paints
 * itself, gives its configuration to the browser and takes part in formula and data set
 * handling.
 */
public interface ChartProvider extends XMLable {

    String getPriority();

    boolean supportChange();

    DataProcessor getDataProcessor();

    String getChartName();

    /**
     * @return the plot ID of the chart
     */
    String getID();

    String getPlotType();

    void beforeView(ChartWebParaProvider info);

    void changePlotFormat4ADHOC(Format format);

    void changeSimDemo4ADHOC();

    String[] getRequiredJS();

    String getImagePath();

    String getWrapperName();

    NameJavaScriptGroup getHotHyperlink(String dsColumnName);

    BaseChartGlyph createGlyph(ChartData chartData);

    ChartData createNullChartData();

    int getRefreshTime();

    boolean accept(Class<? extends Chart> chartClass);

    void demoImgEvent(boolean useDemo);

    boolean anyChartAdvancedInteractionUse();

    /**
     * Passes the chart's formulas to the processor, as the data definitions' dealFormula does.
     */
    void dealFormula(FormulaProcessor processor);

    /**
     * Fills the caller's set rather than returning one, so several charts can add to the same set.
     */
    void addDataSetNames(Set<String> nameSet);

    void renameTableData(String oldName, String newName);

    boolean isExecuteTypeWithOutGlyph(boolean isExport);

    JSONObject createAttributeConfig(ChartWebParaProvider info);

    Image toImage(int width, int height, int resolution, ChartWebParaProvider info);
}
