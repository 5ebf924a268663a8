/*
 * Holds shared chart constants: a twelve-colour palette, condition keys, two resource paths under
 * the workspace, and getters that list alternative column names for each key.
 * ChartBaseUtils.createFillColorArray cycles through the palette by index modulo its length.
 * Entries 10 and 11 repeat entries 0 and 1, so series 10 gets the same colour as series 0.
 */
package com.fr.chart.base;

import java.awt.Color;

/**
 * Constants of the chart engine: the default palette, the keys older chart conditions use, and
 * the resources of the image server.
 */
public class ChartConstants {

    /** the default series colours */
    public static final Color[] CHART_COLOR_ARRAY = new Color[]{
            new Color(99, 178, 238), new Color(118, 218, 145), new Color(248, 203, 127),
            new Color(248, 149, 136), new Color(124, 214, 207), new Color(145, 146, 171),
            new Color(120, 152, 225), new Color(239, 166, 102), new Color(237, 221, 134),
            new Color(153, 135, 206), new Color(99, 178, 238), new Color(118, 218, 145)
    };

    /**
     * Each key's text equals its constant name.
     */
    public static final String SERIES_INDEX = "SERIES_INDEX";
    public static final String SERIES_NAME = "SERIES_NAME";
    public static final String CATEGORY_INDEX = "CATEGORY_INDEX";
    public static final String CATEGORY_NAME = "CATEGORY_NAME";
    public static final String VALUE = "VALUE";
    public static final String AREA_NAME = "AREA_NAME";
    public static final String AREA_VALUE = "AREA_VALUE";
    public static final String PROJECT_ID = "PROJECT_ID";
    public static final String STEP_INDEX = "STEP_INDEX";
    public static final String STEP_NAME = "STEP_NAME";

    /** map data under the workspace */
    public static final String MAP_JSON_URL = "assets/map/geographic";
    /** the image server program under the workspace */
    public static final String PHANTOMJS_URL = "assets/phantomjs";

    /**
     * The private constructor leaves only the static members for use.
     */
    private ChartConstants() {
    }

    /** condition column names older templates use for the series index */
    public static String[] getSeriesIndexKeys() {
        // Each call builds a new array, so a caller that changes it leaves other callers' lists
        // alone.
        return new String[]{"系列序号", "Series Index", "SeriesIndex"};
    }

    public static String[] getSeriesNameKeys() {
        // Lists the Chinese names first, then English with and without the space.
        return new String[]{"系列名", "系列名称", "Series Name", "SeriesName"};
    }

    public static String[] getValueKeys() {
        return new String[]{"值", "系列值", "Value"};
    }

    /**
     * Uses the same three spellings as the series index keys, here for the category index.
     */
    public static String[] getCagoryIndexKeys() {
        return new String[]{"分类序号", "Category Index", "CategoryIndex"};
    }

    public static String[] getCategoryNameKeys() {
        return new String[]{"分类名", "分类名称", "Category Name", "CategoryName"};
    }

    /**
     * The project, step and area getters follow the same pattern: Chinese first, then English.
     */
    public static String[] getProjectIdKeys() {
        return new String[]{"项目ID", "Project ID", "ProjectID"};
    }

    public static String[] getStepIndexKyes() {
        return new String[]{"步骤序号", "Step Index", "StepIndex"};
    }

    public static String[] getStepNameKeys() {
        return new String[]{"步骤名称", "Step Name", "StepName"};
    }

    public static String[] getAreaNamesKeys() {
        return new String[]{"区域名", "区域名称", "Area Name", "AreaName"};
    }

    public static String[] getAreaValueKeys() {
        return new String[]{"区域值", "Area Value", "AreaValue"};
    }
}
