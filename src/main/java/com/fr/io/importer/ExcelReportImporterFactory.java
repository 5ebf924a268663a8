/*
 * Picks the importer by a type string: "customize" in any letter case gives the customized
 * importer, and anything else, null included, gives the ordinary one.
 */
package com.fr.io.importer;

/**
 * 按导入方式选择导入器.
 */
public class ExcelReportImporterFactory {

    public static final String CUSTOMIZE = "customize";

    private ExcelReportImporterFactory() {
    }

    /**
     * @param type 导入方式, "customize"为按设置导入, 其它为普通导入
     */
    public static ExcelReportImporter createExcelImporter(String type) {
        return CUSTOMIZE.equalsIgnoreCase(type) ? new CustomizedExcelReportImporter() : new ExcelReportImporter();
    }
}
