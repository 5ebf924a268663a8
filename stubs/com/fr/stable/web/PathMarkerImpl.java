// Stand-in for the maker's stable library (com.fr.stable.web.PathMarkerImpl): written from this project's callers.
package com.fr.stable.web;

/** The request parameters that name templates. */
public class PathMarkerImpl implements TemplatePathMarker {

    public static final PathMarkerImpl VIEWLET = new PathMarkerImpl("viewlet");
    public static final PathMarkerImpl VIEWLETS = new PathMarkerImpl("viewlets");
    public static final PathMarkerImpl REPORTLET = new PathMarkerImpl("reportlet");
    public static final PathMarkerImpl REPORTLETS = new PathMarkerImpl("reportlets");
    public static final PathMarkerImpl FORMLET = new PathMarkerImpl("formlet");

    private final String key;

    public PathMarkerImpl(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String toString() {
        return key;
    }
}
