package com.fr.report.extension;

import com.fr.log.FineLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kinds of worksheet attribute targets the started modules registered, by XML tag, so a
 * worksheet can make the right one when it reads a tag.
 */
public class AttributeTargetPool {

    private static final Map<String, Class<? extends AttributeTarget>> TARGETS = new ConcurrentHashMap<String, Class<? extends AttributeTarget>>();

    private AttributeTargetPool() {
    }

    public static void registerAttributeTarget(String tag, Class<? extends AttributeTarget> clazz) {
        // Registering a tag again replaces the earlier class.
        TARGETS.put(tag, clazz);
    }

    /**
     * A new attribute target for the tag, or null when no module registered it.
     */
    public static AttributeTarget createAttributeTarget(String tag) {
        Class<? extends AttributeTarget> clazz = TARGETS.get(tag);
        if (clazz == null) {
            return null;
        }
        try {
            // The class needs a no-argument constructor. If it has none, or the constructor
            // throws, the error is logged and null is returned.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
