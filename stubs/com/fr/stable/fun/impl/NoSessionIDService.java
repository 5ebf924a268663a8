// Stand-in for the maker's stable library (com.fr.stable.fun.impl.NoSessionIDService): written from this project's callers.
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A service that does not need a session. */
public abstract class NoSessionIDService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, op);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
