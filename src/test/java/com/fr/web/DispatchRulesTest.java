/*
 * Checks how WebActionsDispatcher picks a RequestCMDReceiver for the request's cmd parameter, and
 * what is written back when nothing answers. The Receiver double records the session id it is
 * called with, so a null servedSession means it was never called. Responses are captured by
 * HttpDoubles.Response, which records the status and the body text.
 */
package com.fr.web;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static com.fr.web.HttpDoubles.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the servlet's dispatch rests on: which receiver answers a cmd, with which session,
 * and what a request gets that nothing answers.
 */
public class DispatchRulesTest {

    /** Remembers the session it was asked for. */
    private static final class Receiver implements RequestCMDReceiver {
        private final String cmd;
        private String servedSession;

        Receiver(String cmd) {
            this.cmd = cmd;
        }

        public String getCMD() {
            return cmd;
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) {
            // A null session id is stored as an empty string, so a call made without a session can
            // still be told apart from no call at all.
            servedSession = sessionID == null ? "" : sessionID;
        }
    }

    @Test
    public void cmdPicksItsReceiverIgnoringCase() throws Exception {
        Receiver html = new Receiver("html");
        Receiver json = new Receiver("json");
        // The cmd value JSON matches the receiver json although the case differs, and the session
        // id 7 is passed through to it; html stays untouched.
        WebActionsDispatcher.dealForActionCMD(get("cmd", "JSON"), new HttpDoubles.Response().proxy, "7",
                new RequestCMDReceiver[]{html, json});
        assertEquals(null, html.servedSession);
        assertEquals("7", json.servedSession);
    }

    @Test
    public void unknownCmdFallsBackToTheDefault() throws Exception {
        Receiver html = new Receiver("html");
        Receiver json = new Receiver("json");
        // nope matches neither receiver, so the receiver named by the last argument, html, serves
        // the request with session 3.
        WebActionsDispatcher.dealForActionDefaultCmd(get("cmd", "nope"), new HttpDoubles.Response().proxy, "3",
                new RequestCMDReceiver[]{html, json}, "html");
        assertEquals("3", html.servedSession);
        assertEquals(null, json.servedSession);
    }

    @Test
    public void cmdWithoutReceiverGetsAnErrorPage() throws Exception {
        HttpDoubles.Response res = new HttpDoubles.Response();
        // Here no default is given, so an unmatched cmd gives status 500 and an error page that
        // quotes the cmd nope.
        WebActionsDispatcher.dealForActionCMD(get("op", "fr_dialog", "cmd", "nope"), res.proxy, "1",
                new RequestCMDReceiver[]{new Receiver("html")});
        assertEquals(500, res.status);
        assertTrue(res.text(), res.text().contains("nope") && res.text().contains("has no receiver"));
    }

    @Test
    public void requestNamingNothingGetsAnErrorPage() throws Exception {
        HttpDoubles.Response res = new HttpDoubles.Response();
        // A request with no parameters names neither an op nor a template; the servlet answers
        // with status 500 and an error page.
        new BaseServlet().service(get(), res.proxy);
        assertEquals(500, res.status);
        assertTrue(res.text(), res.text().contains("names no template"));
    }
}
