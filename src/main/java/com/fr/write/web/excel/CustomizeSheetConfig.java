/*
 * Immutable import settings for one sheet; the data line text is parsed on demand to get its first
 * row number.
 */
package com.fr.write.web.excel;

import com.fr.stable.StringUtils;

/**
 * 一个sheet的导入设置: 标题行, 数据开始行(从1开始, 可以写成"2-3"), 不导入的列(从0开始).
 */
public class CustomizeSheetConfig {

    private final String sheetName;
    private final String titleLine;
    private final String dataLine;
    private final int[] excludeCols;

    public CustomizeSheetConfig(String sheetName, String titleLine, String dataLine, int[] excludeCols) {
        this.sheetName = sheetName;
        this.titleLine = titleLine;
        this.dataLine = dataLine;
        // Null becomes an empty array, so getExcludeCols never returns null.
        this.excludeCols = excludeCols == null ? new int[0] : excludeCols;
    }

    public String getSheetName() {
        return sheetName;
    }

    public String getTitleLine() {
        return titleLine;
    }

    public String getDataLine() {
        return dataLine;
    }

    public int[] getExcludeCols() {
        return excludeCols;
    }

    /**
     * 数据开始行(从1开始), 没有设置时为0
     */
    public int getDataStartRow() {
        // Example: "2-3" splits to "2" and gives 2. Blank text, "-3" (which gives an empty first
        // part) or a non-number such as "x-3" all give 0.
        if (StringUtils.isBlank(dataLine)) {
            return 0;
        }
        try {
            return Integer.parseInt(dataLine.trim().split("-")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
