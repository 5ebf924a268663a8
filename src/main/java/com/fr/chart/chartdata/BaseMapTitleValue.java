package com.fr.chart.chartdata;

/**
 * One named value of a map area (for example "sales" = 1000).
 */
public interface BaseMapTitleValue {

    String getTitle();

    void setTitle(String title);

    double getValue();

    void setValue(double value);

    /**
     * @return the value as text, as it came from the data
     */
    String getStringValue();

    /**
     * Text form of the value, kept apart from the double.
     */
    void setStringValue(String value);
}
