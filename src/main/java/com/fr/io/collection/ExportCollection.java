/*
 * Holds the exporter and the declare-record type chosen for one export; both stay null until set.
 */
package com.fr.io.collection;

import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.AppExporter;

/**
 * 一次导出: 用哪个导出器, 记录成哪种导出类型.
 */
public class ExportCollection {

    private AppExporter exporter;
    private DeclareRecordType recordType;

    /**
     * Instances come only from create().
     */
    private ExportCollection() {
    }

    public static ExportCollection create() {
        return new ExportCollection();
    }

    public AppExporter getExporter() {
        return exporter;
    }

    public void setExporter(AppExporter exporter) {
        this.exporter = exporter;
    }

    public DeclareRecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(DeclareRecordType recordType) {
        this.recordType = recordType;
    }
}
