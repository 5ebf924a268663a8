/*
 * Holds the shared import, export, print and write switches. There are only getters, so every
 * value stays at the default set below.
 */
package com.fr.base;

/**
 * Switches of import, export and write behaviour, with their defaults.
 */
public class CustomConfigManager {

    private static final CustomConfigManager INSTANCE = new CustomConfigManager();

    /**
     * Widget checking, widget printing and Excel title matching default on. The other two switches
     * default off.
     */
    private boolean checkWidget = true;
    private boolean polyBlocksShowInOne = false;
    private boolean importDoubleDir = false;
    private boolean printWidget = true;
    private boolean exportFullImg4Excel = false;
    private boolean excelMatchTitle = true;
    /**
     * Twenty twips per point, so a 12-point row scales to 12 × 20 = 240 twips.
     */
    private float excelAdjustHeight = 20.0f;
    /**
     * At 36.57 units per pixel, a 100-pixel column scales to about 3657 width units.
     */
    private float excelAdjustWidth = 36.57f;

    private CustomConfigManager() {
    }

    public static CustomConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isCheckWidget() {
        return checkWidget;
    }

    public boolean isPolyBlocksShowInOne() {
        return polyBlocksShowInOne;
    }

    public boolean isImportDoubleDir() {
        return importDoubleDir;
    }

    public boolean isPrintWidget() {
        return printWidget;
    }

    public boolean isExportFullImg4Excel() {
        return exportFullImg4Excel;
    }

    public boolean isExcelMatchTitle() {
        return excelMatchTitle;
    }

    /**
     * Excel row height units (twips) per point.
     */
    public float getExcelAdjustHeight() {
        return excelAdjustHeight;
    }

    /**
     * Excel column width units (1/256 character) per old pixel.
     */
    public float getExcelAdjustWidth() {
        return excelAdjustWidth;
    }
}
