// Stand-in for the maker's record types: the kind of export, print or execution a log record is
// about, with the short text the records and export sessions use.
package com.fr.general;

public enum DeclareRecordType {
    EXPORT_TYPE_PDF("pdf"),
    EXPORT_TYPE_WORD("word"),
    EXPORT_TYPE_SVG("svg"),
    EXPORT_TYPE_TEXT("text"),
    EXPORT_TYPE_CSV("csv"),
    EXPORT_TYPE_CPT("cpt"),
    EXPORT_TYPE_HTML("html"),
    EXPORT_TYPE_EXCEL_ORIGINAL("excelO"),
    EXPORT_TYPE_EXCEL_PAGE("excelP"),
    EXPORT_TYPE_IMAGE_PNG("png"),
    EXPORT_TYPE_IMAGE_JPG("jpg"),
    EXPORT_TYPE_IMAGE_GIF("gif"),
    EXPORT_TYPE_IMAGE_BMP("bmp"),
    EXPORT_TYPE_IMAGE_WBMP("wbmp"),
    PRINT_TYPE_PDF("pdfPrint"),
    PRINT_TYPE_FLASH("flashPrint"),
    PRINT_TYPE_NATIVE("nativePrint"),
    PRINT_TYPE_NO_CLIENT("noClientPrint"),
    EXECUTE_TYPE_FORM("form"),
    EXECUTE_TYPE_WRITE_PLUS("writePlus"),
    WEB_WRITE_TYPE_WRITE("write");

    private final String typeString;

    DeclareRecordType(String typeString) {
        this.typeString = typeString;
    }

    public String getTypeString() {
        return typeString;
    }
}
