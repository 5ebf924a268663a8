package com.fr.plugin.chart.custom;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.general.data.TableDataException;
import com.fr.general.data.DataModel;
import com.fr.plugin.chart.custom.type.CustomPlotType;

import com.fr.base.chart.chartdata.model.DataProcessor;

public class CustomDataProcessor extends DataProcessor {

    public void addProcessorWithPlotType(Object arg0, CustomPlotType arg1) {
        
    }



    @Override
    public void readXML(XMLableReader reader) {
        
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        
    }

    @Override
    public Object[] getDistinctValues(DataModel dataModel, int columnIndex) throws TableDataException{
        return null;
    }

    @Override
    public int getMark() {
        return 0;
    }
}
