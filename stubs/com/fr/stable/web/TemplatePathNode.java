// Stand-in for the maker's stable library (com.fr.stable.web.TemplatePathNode): written from this project's callers.
package com.fr.stable.web;

/** A template path found in a request, with the marker it was found under. */
public class TemplatePathNode {

    private final TemplatePathMarker marker;
    private final String path;

    public TemplatePathNode(TemplatePathMarker marker, String path) {
        this.marker = marker;
        this.path = path;
    }

    public TemplatePathMarker getMarker() {
        return marker;
    }

    public String getPath() {
        return path;
    }
}
