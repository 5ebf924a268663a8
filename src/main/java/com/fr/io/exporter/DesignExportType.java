package com.fr.io.exporter;

/**
 * 设计器里导出模板的方式.
 */
public enum DesignExportType {
    /**
     * 报表模板, 数据集换成内置数据(计算好的行)
     */
    EMBEDDED_WORKBOOK,
    /**
     * 表单模板, 数据集换成内置数据
     */
    EMBEDDED_FORM
}
