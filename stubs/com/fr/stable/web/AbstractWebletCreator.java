// Stand-in for the maker's stable library (com.fr.stable.web.AbstractWebletCreator): written from this project's callers.
package com.fr.stable.web;

import com.fr.base.extension.FileExtension;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/** Finds the template path of a request under the creator's markers. */
public abstract class AbstractWebletCreator implements WebletCreator {

    /** The extension of the templates this creator makes weblets of; null for any path. */
    public FileExtension suffix() {
        return null;
    }

    /**
     * The first marker of this creator that the request carries (as an attribute set by a forward,
     * or as a parameter) with a path of the creator's suffix, and that path; null when it carries
     * none.
     */
    public TemplatePathNode queryPath(HttpServletRequest req) {
        TemplatePathMarker[] markers = queryPathMarker();
        if (markers == null || req == null) {
            return null;
        }
        FileExtension suffix = suffix();
        for (TemplatePathMarker marker : markers) {
            Object attr = req.getAttribute(marker.getKey());
            String path = attr instanceof String ? (String) attr : req.getParameter(marker.getKey());
            if (path != null && path.length() > 0 && (suffix == null || suffix.matchExtension(path))) {
                return new TemplatePathNode(marker, path);
            }
        }
        return null;
    }

    /**
     * True for a request in the old form: it came to the servlet itself rather than to a view
     * dispatcher (/view/...), so it is forwarded there.
     */
    protected boolean oldWebletOrServletCheck(HttpServletRequest req, TemplatePathNode node) {
        if (req == null || node == null) {
            return false;
        }
        String uri = req.getRequestURI();
        return uri == null || !uri.contains("/view/");
    }

    public Weblet createEmbeddedWeblet(String path, Map<String, Object> parameterMap) {
        return null;
    }
}
