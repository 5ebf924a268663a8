package com.fr.io.exporter;

/**
 * PDF的用途: 导出, 打印(打开后弹出打印), 嵌入页面中打印.
 */
public enum PDFExportType {
    EXPORT,
    PRINT,
    EMBED_PRINT
}
