// Stand-in for the maker's stable library (com.fr.stable.html.Html): written from this project's callers.
package com.fr.stable.html;

import java.io.PrintWriter;

/** A piece of HTML that writes itself. */
public interface Html {

    void writeHtml(PrintWriter writer);
}
