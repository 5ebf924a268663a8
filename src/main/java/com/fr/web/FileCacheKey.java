package com.fr.web;

import java.util.Locale;
import java.util.Objects;

/**
 * The key of a cached script or style: its name, and for the locale-bound ones the locale and
 * the definitions it was built with.
 */
public class FileCacheKey {

    private final String name;
    private final Locale locale;
    private final String define;

    public FileCacheKey(String name) {
        this(name, null, null);
    }

    /**
     * locale and define may be null; equals and hashCode compare all three fields and allow nulls.
     */
    public FileCacheKey(String name, Locale locale, String define) {
        this.name = name;
        this.locale = locale;
        this.define = define;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileCacheKey)) {
            return false;
        }
        FileCacheKey other = (FileCacheKey) o;
        // Two keys match only when name, locale and define all match.
        return Objects.equals(name, other.name) && Objects.equals(locale, other.locale) && Objects.equals(define, other.define);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, locale, define);
    }

    @Override
    public String toString() {
        // define is left out, so two different keys can print the same, e.g. "core_zh_CN".
        return locale == null ? name : name + "_" + locale;
    }
}
