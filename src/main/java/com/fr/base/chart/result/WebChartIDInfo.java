package com.fr.base.chart.result;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;

/**
 * Identifies a chart shown in the browser: where it lives (type), the sheet, the element case
 * or block name, the chart's name or result cell, and the template cell it came from.
 */
public class WebChartIDInfo {

    private WebChartType type;
    private int sheetIndex;
    private String ecName;
    private String name;
    private String originCellPosition;

    private WebChartIDInfo(WebChartType type, int sheetIndex, String ecName, String name, String originCellPosition) {
        this.type = type;
        this.sheetIndex = sheetIndex;
        this.ecName = ecName;
        this.name = name;
        this.originCellPosition = originCellPosition;
    }

    /**
     * @param location   the result cell
     * @param nameAndCol the template cell of the chart
     */
    public static WebChartIDInfo createCPTCellChartIDInfo(int sheetIndex, String location, String nameAndCol) {
        // A cell chart of a plain report has no element case or block, so ecName is empty.
        return new WebChartIDInfo(WebChartType.CPT_CELL_CHART, sheetIndex, "", location, nameAndCol);
    }

    public static WebChartIDInfo createFloatChartIDInfo(int sheetIndex, String floatName) {
        return new WebChartIDInfo(WebChartType.FLOAT_CHART, sheetIndex, "", floatName, "");
    }

    public static WebChartIDInfo createFormCellChartIDInfo(String ecName, String location, String nameAndCol) {
        // A form chart has no sheet, so the index is fixed at 0.
        return new WebChartIDInfo(WebChartType.FORM_EC_CELL_CHART, 0, ecName, location, nameAndCol);
    }

    public static WebChartIDInfo createPolyCellChartIDInfo(int sheetIndex, String blockName, String location, String nameAndCol) {
        return new WebChartIDInfo(WebChartType.POLY_EC_CELL_CHART, sheetIndex, blockName, location, nameAndCol);
    }

    public static WebChartIDInfo createEmptyDesignerInfo() {
        // All name parts are empty, so every empty designer info equals every other.
        return new WebChartIDInfo(WebChartType.DESIGNER_CHART, 0, "", "", "");
    }

    /**
     * @return the info of the parts a browser request names; a missing sheet index is 0
     */
    public static WebChartIDInfo parseWebChartIDInfo(String type, Integer sheetIndex, String ecName, String name, String originCellPosition) {
        // Null parts become empty strings and an unknown type becomes DESIGNER_CHART, so no field
        // is ever null.
        return new WebChartIDInfo(WebChartType.parse(type), sheetIndex == null ? 0 : sheetIndex,
                ecName == null ? "" : ecName, name == null ? "" : name, originCellPosition == null ? "" : originCellPosition);
    }

    public WebChartType getType() {
        return type;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public String getEcName() {
        return ecName;
    }

    public String getName() {
        return name;
    }

    public String getOriginCellPosition() {
        return originCellPosition;
    }

    /**
     * @return the info as the browser sends it back
     */
    public JSONObject toJSON() {
        // The type is written by its enum name, which WebChartType.parse reads back.
        return JSONObject.create().put("type", type.toString()).put("sheetIndex", sheetIndex)
                .put("ecName", ecName).put("name", name).put("originCellPosition", originCellPosition);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WebChartIDInfo)) {
            return false;
        }
        WebChartIDInfo other = (WebChartIDInfo) obj;
        // The type is an enum, so == compares it; the strings compare with ComparatorUtils.equals.
        return other.type == type && other.sheetIndex == sheetIndex
                && ComparatorUtils.equals(other.ecName, ecName)
                && ComparatorUtils.equals(other.name, name)
                && ComparatorUtils.equals(other.originCellPosition, originCellPosition);
    }

    @Override
    public int hashCode() {
        // Hashes only type, sheet index and name, all compared by equals, so equal infos hash
        // alike; type is never null, as every factory passes a constant.
        return (type.hashCode() * 31 + sheetIndex) * 31 + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        // Joins all five parts with "__"; float "Float1" on sheet 0 gives
        // FLOAT_CHART__0____Float1__.
        return type + "__" + sheetIndex + "__" + ecName + "__" + name + "__" + originCellPosition;
    }
}
