package com.fr.base.frpx.schemas;

import com.fr.base.frpx.document.RawDataPart;
import com.fr.base.frpx.document.base.DocumentPart;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numbered data parts: raw data embedded in a workbook ("/data/raw1.dat" ...).
 */
public enum DataSchemas implements DocumentPartSchemas {

    RAW_DATA("data/raw", "/data/raw%d.dat", "application/octet-stream", RawDataPart.class);

    private static final Pattern INDEX = Pattern.compile(".*?(\\d+)\\.[^./]*$");

    private final String ref;
    private final String path;
    private final String contentType;
    private final Class clazz;

    DataSchemas(String ref, String path, String contentType, Class clazz) {
        this.ref = ref;
        this.path = path;
        this.contentType = contentType;
        this.clazz = clazz;
    }

    public String getRef() {
        return ref;
    }

    public String getPath() {
        return path;
    }

    public String getContentType() {
        return contentType;
    }

    public Class getClazz() {
        return clazz;
    }

    /**
     * The number in the part's name ("/data/raw12.dat" gives 12), 0 when it has none.
     */
    public Integer getFileNameIndex(DocumentPart part) {
        Matcher m = INDEX.matcher(part.getPackagePart().getPartName());
        return m.matches() ? Integer.valueOf(m.group(1)) : Integer.valueOf(0);
    }

    public static DataSchemas getInstance(String ref) {
        for (DataSchemas s : values()) {
            if (s.ref.equals(ref)) {
                return s;
            }
        }
        return null;
    }
}
