package com.fr.chart.chartdata;

public class JSONDataModel {

    public Object getFilePath() {
        return null;
    }
}
