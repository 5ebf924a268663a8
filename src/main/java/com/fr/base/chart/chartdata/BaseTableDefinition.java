package com.fr.base.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import java.util.List;

/**
 * A chart definition on a data set.
 */
public interface BaseTableDefinition extends TopDefinitionProvider {

    TableData getTableData();

    /**
     * Replaces the data set the definition reads; calcu4ChartData computes the chart data from it.
     */
    void setTableData(TableData tableData);

    List<DataModel> getDataModelList();

    /**
     * @return the chart data of the data set, top-N applied; null when it cannot be had
     */
    ChartData calcu4ChartData(Calculator calculator, DataProcessor processor);
}
