// Stand-in for the maker's stable library (com.fr.stable.web.referrer.BaseSessionReferrer): written from this project's callers.
package com.fr.stable.web.referrer;

public abstract class BaseSessionReferrer implements SessionReferrer {

    public String toString() {
        return getType();
    }
}
