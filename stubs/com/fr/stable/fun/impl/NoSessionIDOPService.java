// Stand-in for the maker's stable library (com.fr.stable.fun.impl.NoSessionIDOPService): written from this project's callers.
package com.fr.stable.fun.impl;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** A service that needs neither the op nor a session. */
public abstract class NoSessionIDOPService implements Service {

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
