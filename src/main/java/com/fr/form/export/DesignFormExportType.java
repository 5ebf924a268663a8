/*
 * Chooses how a Form is exported for a given DesignExportType. parser scans values() for the first
 * constant whose type equals the argument and otherwise falls back to DEFAULT. DEFAULT's
 * getExporterWrapper always throws ExportTypeNotFoundException. EMBEDDED_FORM returns a wrapper
 * that passes export calls to an EmbeddedTableDataExporter.
 */
package com.fr.form.export;

import com.fr.exception.ExportTypeNotFoundException;
import com.fr.form.main.Form;
import com.fr.general.ComparatorUtils;
import com.fr.io.exporter.AbstractExporterWrapper;
import com.fr.io.exporter.DesignExportType;
import com.fr.io.exporter.EmbeddedTableDataExporter;
import com.fr.io.exporter.ExporterWrapper;

import java.io.OutputStream;
import java.util.Map;

public enum DesignFormExportType {

    EMBEDDED_FORM(DesignExportType.EMBEDDED_FORM) {
        @Override
        public ExporterWrapper<Form> getExporterWrapper(final Form form) {

            // A new exporter is created on each call. The form argument is not used; export writes
            // whatever content is passed to it.
            final EmbeddedTableDataExporter exporter = new EmbeddedTableDataExporter();
            return new AbstractExporterWrapper<Form, EmbeddedTableDataExporter>(exporter) {
                @Override
                public void export(OutputStream outputStream, Form content, Map<String, Object> parameters) throws Exception {
                    getExporter().export(outputStream, content, parameters);
                }
            };
        }
    },
    /**
     * Fallback with no matching DesignExportType; reached through parser when no other constant
     * matches.
     */
    DEFAULT(null) {
        @Override
        public ExporterWrapper<Form> getExporterWrapper(Form form) {
            throw new ExportTypeNotFoundException();
        }
    };

    private DesignExportType type;

    DesignFormExportType(DesignExportType type) {
        this.type = type;
    }

    public DesignExportType getType() {
        return type;
    }

    public abstract ExporterWrapper<Form> getExporterWrapper(Form form);

    /**
     * An unrecognised type yields DEFAULT rather than null, so callers only learn of it when
     * getExporterWrapper throws.
     */
    public static DesignFormExportType parser(DesignExportType type) {
        for (DesignFormExportType ret : values()) {
            if (ComparatorUtils.equals(ret.getType(), type)) {
                return ret;
            }
        }
        return DesignFormExportType.DEFAULT;
    }
}
