// Stand-in for the maker's stable library (com.fr.stable.PreviewActor): written from this project's callers.
package com.fr.stable;

import com.fr.report.stable.fun.Actor;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/** The page-preview face of a session's actor: it shows the page the way that actor does. */
public class PreviewActor extends Actor {

    private final Actor actor;

    public PreviewActor(Actor actor) {
        this.actor = actor;
    }

    public Actor getActor() {
        return actor;
    }

    public String panelType() {
        return actor.panelType();
    }

    public Map createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionInfor) {
        return actor.createContext4Tpl(req, sessionInfor);
    }

    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map context, ReportSessionIDInfor sessionInfor) throws java.io.IOException {
        actor.flushHtml(req, res, context, sessionInfor);
    }
}
