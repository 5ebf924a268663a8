// Stand-in for the maker's stable library (com.fr.stable.ActorFactory): written from this project's callers.
package com.fr.stable;

import com.fr.report.stable.fun.Actor;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The actors (how a template is calculated and shown: page, write, view ...) by name. The modules
 * register them; a name that no actor has gives the page actor.
 */
public class ActorFactory {

    public static final String PAGE = "page";

    private static final Map<String, Actor> ACTORS = new ConcurrentHashMap<String, Actor>();

    private ActorFactory() {
    }

    public static void registerActor(String name, Actor actor) {
        if (name != null && actor != null) {
            ACTORS.put(name, actor);
        }
    }

    /** The actor of that name, else the page actor (null when not even that is registered). */
    public static Actor getActor(String name) {
        Actor actor = name == null ? null : ACTORS.get(name);
        return actor != null ? actor : ACTORS.get(PAGE);
    }

    /** The actor named by the request's op parameter (op_ when op is getSessionID). */
    public static Actor getActor(HttpServletRequest req) {
        return getActor(opOf(req));
    }

    /** The actor named by the request's op when there is one of that name, else the given actor. */
    public static Actor getActor(HttpServletRequest req, Actor defaultActor) {
        String op = opOf(req);
        Actor actor = op == null ? null : ACTORS.get(op);
        return actor != null ? actor : defaultActor;
    }

    private static String opOf(HttpServletRequest req) {
        if (req == null) {
            return null;
        }
        String op = req.getParameter("op");
        if ("getSessionID".equals(op)) {
            op = req.getParameter("op_");
        }
        return op;
    }
}
