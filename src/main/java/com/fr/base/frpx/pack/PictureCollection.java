package com.fr.base.frpx.pack;

import com.fr.base.frpx.document.PictureDocPart;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pictures of a workbook by part name, and the highest picture number used so far.
 */
public class PictureCollection implements Cloneable {

    private static final Pattern INDEX = Pattern.compile(".*?(\\d+)\\.[^./]*$");

    private Map<String, PictureDocPart> pictures = new LinkedHashMap<String, PictureDocPart>();
    private int currentIndex = 0;

    /**
     * Adds the picture; returns its key (the part name).
     */
    public String add(PictureDocPart picture) {
        String key = picture.getPackagePart().getPartName();
        pictures.put(key, picture);
        Matcher m = INDEX.matcher(key);
        if (m.matches()) {
            currentIndex = Math.max(currentIndex, Integer.parseInt(m.group(1)));
        }
        return key;
    }

    public PictureDocPart getPictureByUri(String uri) {
        return uri == null ? null : pictures.get(uri);
    }

    /**
     * Removes the picture, and its part from the package.
     */
    public void removeByUri(String uri) {
        PictureDocPart picture = uri == null ? null : pictures.remove(uri);
        if (picture != null && picture.getPackagePart().getPackage() != null) {
            picture.getPackagePart().getPackage().removePart(uri);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int size() {
        return pictures.size();
    }

    public PictureCollection clone() {
        try {
            PictureCollection c = (PictureCollection) super.clone();
            c.pictures = new LinkedHashMap<String, PictureDocPart>(pictures);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
