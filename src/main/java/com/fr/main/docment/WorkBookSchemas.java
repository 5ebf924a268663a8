package com.fr.main.docment;

import com.fr.base.frpx.schemas.DocumentPartSchemas;

import java.util.Arrays;
import java.util.List;

/**
 * The parts of a .cptx workbook package, one XML file each: the book itself, its attributes, its
 * extra attribute marks, its parameters, its table data, its reports and its styles.
 */
public enum WorkBookSchemas implements DocumentPartSchemas {

    /**
     * Each ref must be unique, since getInstance returns the first match. No path holds %d, so a
     * book has exactly one part of each kind.
     */
    BASE("workbook/base", "/workbook.xml", BaseDocPart.class),
    ATTR("workbook/attr", "/attr.xml", AttributeDocPart.class),
    EXTRA("workbook/extra", "/extra.xml", ExtraDocPart.class),
    PARA("workbook/parameter", "/parameter.xml", ParameterDocPart.class),
    TABLE_DATA("workbook/tabledata", "/tabledata.xml", TableDataSourcePart.class),
    REPORT("workbook/report", "/report.xml", ReportDocPart.class),
    STYLE("workbook/style", "/style.xml", StyleDocPart.class);

    private static final String CONTENT_TYPE = "application/xml";

    private final String ref;
    private final String path;
    private final Class clazz;

    WorkBookSchemas(String ref, String path, Class clazz) {
        this.ref = ref;
        this.path = path;
        this.clazz = clazz;
    }

    public String getRef() {
        return ref;
    }

    public String getPath() {
        return path;
    }

    public String getContentType() {
        return CONTENT_TYPE;
    }

    public Class getClazz() {
        return clazz;
    }

    /**
     * The parts every workbook has.
     */
    public static List<WorkBookSchemas> getBaseDocSchemas() {
        // The list covers every constant and has a fixed size, so callers can neither add to it
        // nor remove from it.
        return Arrays.asList(values());
    }

    /**
     * True only for the section parts. Picture and raw data refs are not listed here, which is why
     * clone copies just those.
     */
    public static boolean isBaseDocSchemas(String ref) {
        return getInstance(ref) != null;
    }

    /**
     * Returns null for an unknown ref and for null.
     */
    public static WorkBookSchemas getInstance(String ref) {
        for (WorkBookSchemas s : values()) {
            if (s.ref.equals(ref)) {
                return s;
            }
        }
        return null;
    }
}
