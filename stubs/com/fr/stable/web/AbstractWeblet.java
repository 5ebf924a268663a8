// Stand-in for the maker's stable library (com.fr.stable.web.AbstractWeblet): written from this project's callers.
package com.fr.stable.web;

import com.fr.stable.web.referrer.BaseSessionReferrer;
import com.fr.stable.web.referrer.SessionReferrer;

import javax.servlet.http.HttpServletRequest;

/** The common part of weblets: the session's source and referrer. */
public abstract class AbstractWeblet implements Weblet {

    /** The request parameter that names the referrer type. */
    public static final String REFERRER_TYPE = "ref_t";

    protected SessionSource source() {
        return SessionSource.DEFAULT;
    }

    /** The referrer named by the request (parameter ref_t), or null when it names none. */
    protected SessionReferrer referrer(HttpServletRequest req) {
        final String type = req == null ? null : req.getParameter(REFERRER_TYPE);
        if (type == null || type.length() == 0) {
            return null;
        }
        return new BaseSessionReferrer() {
            public String getType() {
                return type;
            }
        };
    }
}
