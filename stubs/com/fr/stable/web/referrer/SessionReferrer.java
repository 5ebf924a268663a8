// Stand-in for the maker's stable library (com.fr.stable.web.referrer.SessionReferrer): written from this project's callers.
package com.fr.stable.web.referrer;

/** Where a session's request came from (e.g. the designer). */
public interface SessionReferrer {

    String getType();
}
