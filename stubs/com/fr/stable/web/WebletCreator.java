// Stand-in for the maker's stable library (com.fr.stable.web.WebletCreator): written from this project's callers.
package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/** Makes the weblet a request asks for. */
public interface WebletCreator {

    /** The request parameters this creator answers to. */
    TemplatePathMarker[] queryPathMarker();

    /** The template path the request names for this creator; null when it names none. */
    TemplatePathNode queryPath(HttpServletRequest req);

    Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res);

    Weblet createEmbeddedWeblet(String path, Map<String, Object> parameterMap);
}
