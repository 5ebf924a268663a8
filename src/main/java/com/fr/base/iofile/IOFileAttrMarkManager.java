package com.fr.base.iofile;

import com.fr.stable.fun.IOFileAttrMark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kinds of extra template attributes, by XML tag: reading a template makes a fresh copy of
 * the registered kind for each tag it meets.
 */
public class IOFileAttrMarkManager {

    private static final Map<String, IOFileAttrMark> MARKS = new ConcurrentHashMap<String, IOFileAttrMark>();

    private IOFileAttrMarkManager() {
    }

    public static void register(IOFileAttrMark mark) {
        if (mark != null && mark.xmlTag() != null) {
            // A later kind under the same tag replaces the earlier one.
            MARKS.put(mark.xmlTag(), mark);
        }
    }

    /**
     * A new mark of the kind registered under the tag, or null.
     */
    public static IOFileAttrMark createAttrMark(String xmlTag) {
        IOFileAttrMark prototype = xmlTag == null ? null : MARKS.get(xmlTag);
        if (prototype == null) {
            return null;
        }
        try {
            // Builds a fresh instance with constructor defaults, not the prototype's state. A kind
            // with no callable no-arg constructor yields null.
            return prototype.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
