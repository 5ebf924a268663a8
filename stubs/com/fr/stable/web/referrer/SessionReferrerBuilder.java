// Stand-in for the maker's stable library (com.fr.stable.web.referrer.SessionReferrerBuilder): written from this project's callers.
package com.fr.stable.web.referrer;

import java.util.Map;

/** Makes the referrer of one type, and the request parameters that name it. */
public interface SessionReferrerBuilder {

    boolean match(String type);

    SessionReferrer build();

    Map<String, Object> referrerMap();
}
