package com.fr.base.frpx.schemas;

import com.fr.base.frpx.document.PictureDocPart;

import java.util.Locale;

/**
 * Numbered pictures in a workbook ("/media/image1.png" ...), by picture format.
 */
public enum MediaSchemas implements DocumentPartSchemas {

    PNG("png", "image/png"),
    JPEG("jpg", "image/jpeg"),
    GIF("gif", "image/gif"),
    BMP("bmp", "image/bmp");

    private final String suffix;
    private final String contentType;

    MediaSchemas(String suffix, String contentType) {
        this.suffix = suffix;
        this.contentType = contentType;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getRef() {
        return "media/" + suffix;
    }

    public String getPath() {
        return "/media/image%d." + suffix;
    }

    public String getContentType() {
        return contentType;
    }

    public Class getClazz() {
        return PictureDocPart.class;
    }

    /**
     * The kind for a picture format name ("png", "jpg"/"jpeg", "gif", "bmp"; case ignored); PNG
     * for anything else.
     */
    public static MediaSchemas getInstanceBySuffix(String suffix) {
        String s = suffix == null ? "" : suffix.toLowerCase(Locale.ENGLISH);
        if ("jpeg".equals(s)) {
            return JPEG;
        }
        for (MediaSchemas m : values()) {
            if (m.suffix.equals(s)) {
                return m;
            }
        }
        return PNG;
    }

    public static MediaSchemas getInstance(String ref) {
        for (MediaSchemas m : values()) {
            if (m.getRef().equals(ref)) {
                return m;
            }
        }
        return null;
    }
}
