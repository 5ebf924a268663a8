package com.fr.base.extension;

import java.util.Locale;

/**
 * Template and resource file extensions.
 */
public enum FileExtension {
    CPT("cpt"), CPTX("cptx"), FRM("frm"), FRMX("frmx"), XLS("xls"), XLSX("xlsx"), XML("xml"),
    PNG("png"), JPG("jpg"), GIF("gif"), SVG("svg"), JS("js"), CSS("css"), HTML("html"), ZIP("zip"), ALL("*");

    private final String extension;

    FileExtension(String extension) {
        this.extension = extension;
    }

    public String getSuffix() {
        return "." + extension;
    }

    /**
     * Whether the file name ends with this extension (case ignored); ALL matches any name.
     */
    public boolean matchExtension(String fileName) {
        if (fileName == null) {
            return false;
        }
        return this == ALL || fileName.toLowerCase(Locale.ENGLISH).endsWith(getSuffix());
    }

    public String toString() {
        return extension;
    }
}
