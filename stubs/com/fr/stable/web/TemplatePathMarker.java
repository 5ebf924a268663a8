// Stand-in for the maker's stable library (com.fr.stable.web.TemplatePathMarker): written from this project's callers.
package com.fr.stable.web;

/** A request parameter that names a template path (viewlet, reportlet ...). */
public interface TemplatePathMarker {

    String getKey();
}
