/*
 * Lists the two template kinds a designer export can target.
 */
package com.fr.io.exporter;

/**
 * 设计器导出的模板种类.
 */
public enum DesignExportScope {
    FINE_BOOK,
    FINE_FORM
}
