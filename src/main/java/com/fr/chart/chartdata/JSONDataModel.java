package com.fr.chart.chartdata;

import com.fr.general.data.DataModel;

/**
 * The data of a JSON file: the browser loads the file itself, so the chart's data config names
 * the file instead of holding the data.
 */
public interface JSONDataModel extends DataModel {

    /**
     * Path of the JSON file the browser loads; the data config carries this instead of the rows.
     */
    String getFilePath();
}
