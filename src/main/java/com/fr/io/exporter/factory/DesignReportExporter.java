/*
 * Hands out the exporter for a design-time export type from one shared instance. Only the
 * embedded-workbook type gets one: a new wrapper whose export call passes the stream, content and
 * parameters straight to a new EmbeddedTableDataExporter.
 */
package com.fr.io.exporter.factory;

import com.fr.io.exporter.AbstractExporterWrapper;
import com.fr.io.exporter.DesignExportType;
import com.fr.io.exporter.EmbeddedTableDataExporter;
import com.fr.io.exporter.ExporterWrapper;

import java.io.OutputStream;
import java.util.Map;

/**
 * 设计器导出报表模板: 按导出方式给出导出器.
 */
public class DesignReportExporter {

    private static final DesignReportExporter INSTANCE = new DesignReportExporter();

    private DesignReportExporter() {
    }

    public static DesignReportExporter getInstance() {
        return INSTANCE;
    }

    /**
     * @return 导出器, 不支持的方式为null
     */
    public ExporterWrapper<Object> getExporterWrapper(DesignExportType type) {
        // Every other type, null included, yields null, so callers must check before exporting.
        if (type != DesignExportType.EMBEDDED_WORKBOOK) {
            return null;
        }
        return new AbstractExporterWrapper<Object, EmbeddedTableDataExporter>(new EmbeddedTableDataExporter()) {
            @Override
            public void export(OutputStream outputStream, Object content, Map<String, Object> parameters) throws Exception {
                getExporter().export(outputStream, content, parameters);
            }
        };
    }
}
