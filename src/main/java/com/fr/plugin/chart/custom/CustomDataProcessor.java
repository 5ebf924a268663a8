package com.fr.plugin.chart.custom;

import com.fr.general.data.TableDataException;
import com.fr.general.data.DataModel;
import com.fr.plugin.chart.custom.type.CustomPlotType;

import com.fr.base.chart.chartdata.model.DataProcessor;

public class CustomDataProcessor extends DataProcessor {

    public void addProcessorWithPlotType(Object arg0, CustomPlotType arg1) {
        
    }

    @Override
    public abstract Object[] getDistinctValues(DataModel dataModel, int columnIndex) throws TableDataException{
        return null;
    }
}
