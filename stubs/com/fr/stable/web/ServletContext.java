// Stand-in for the maker's stable library (com.fr.stable.web.ServletContext): written from this project's callers.
package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The servlet's life cycle listeners; the host calls fireServletStart/fireServletStop. */
public class ServletContext {

    private static final List<ServletContextAdapter> LISTENERS = new CopyOnWriteArrayList<ServletContextAdapter>();

    private ServletContext() {
    }

    public static void addServletContextListener(ServletContextAdapter listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        }
    }

    public static void fireServletStart() {
        for (ServletContextAdapter l : LISTENERS) {
            l.onServletStart();
        }
    }

    public static void fireServletStop() {
        for (ServletContextAdapter l : LISTENERS) {
            l.onServletStop();
        }
    }
}
