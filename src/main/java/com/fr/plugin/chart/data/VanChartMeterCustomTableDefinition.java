package com.fr.plugin.chart.data;

import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.general.data.DataModel;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartdata.TableDataDefinition;
public class VanChartMeterCustomTableDefinition extends TableDataDefinition {

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor data) {
        return null;
    }
}
