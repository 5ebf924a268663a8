/*
 * Holds the settings for charts with no data in one shared instance. By default the tip is on, it
 * is not custom and no picture is set, and nothing here changes them after construction.
 */
package com.fr.base;

import java.awt.Image;

/**
 * How charts without data look: whether the empty-data tip shows and its custom picture.
 */
public class ChartEmptyDataStyleConf {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ChartEmptyDataStyleConf INSTANCE = new ChartEmptyDataStyleConf();

    private boolean openEmptyDataStyle = true;
    private boolean customEmptyDataStyle = false;
    private Image emptyDataImage;

    private ChartEmptyDataStyleConf() {
    }

    public static ChartEmptyDataStyleConf getInstance() {
        return INSTANCE;
    }

    public boolean isOpenEmptyDataStyle() {
        return openEmptyDataStyle;
    }

    public boolean isCustomEmptyDataStyle() {
        return customEmptyDataStyle;
    }

    public Image getEmptyDataImage() {
        return emptyDataImage;
    }
}
