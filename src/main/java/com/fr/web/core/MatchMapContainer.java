package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a parameter map that identifies what it contains, copied so later changes by the caller
 * do not leak in.
 */
public class MatchMapContainer {

    protected Map<String, Object> paraMap;

    public MatchMapContainer() {
        this.paraMap = new HashMap<String, Object>();
    }

    public MatchMapContainer(Map<String, Object> paraMap) {
        // A null map becomes an empty one; otherwise a shallow copy, so the values themselves stay
        // shared with the caller.
        this.paraMap = paraMap == null ? new HashMap<String, Object>() : new HashMap<String, Object>(paraMap);
    }
}
