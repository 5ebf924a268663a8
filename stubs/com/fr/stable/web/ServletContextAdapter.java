// Stand-in for the maker's stable library (com.fr.stable.web.ServletContextAdapter): written from this project's callers.
package com.fr.stable.web;

/** Told when the servlet starts and stops; override what you need. */
public abstract class ServletContextAdapter {

    public void onServletStart() {
    }

    public void onServletStop() {
    }
}
