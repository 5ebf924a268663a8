package com.fr.base.extension;

import java.util.Locale;

/**
 * Template and resource file extensions.
 */
public enum FileExtension {
    CPT("cpt"), CPTX("cptx"), FRM("frm"), FRMX("frmx");

    private final String extension;

    FileExtension(String extension) {
        this.extension = extension;
    }

    public String getSuffix() {
        return "." + extension;
    }

    /**
     * Whether the file name ends with this extension (case ignored).
     */
    public boolean matchExtension(String fileName) {
        if (fileName == null) {
            return false;
        }
        // The suffix is lower case, so lowering the name makes the match case-insensitive: "A.CPT"
        // matches CPT, "a.cptx" does not. ENGLISH avoids locale-specific case rules.
        return fileName.toLowerCase(Locale.ENGLISH).endsWith(getSuffix());
    }

    /**
     * The bare extension without the dot; getSuffix adds it.
     */
    public String toString() {
        return extension;
    }
}
