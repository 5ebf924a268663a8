// Stand-in for the maker's stable library (com.fr.stable.html.TextHtml): written from this project's callers.
package com.fr.stable.html;

import java.io.PrintWriter;

/** Text written into HTML as it is (callers encode it where needed). */
public class TextHtml implements Html {

    private final String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void writeHtml(PrintWriter writer) {
        if (text != null) {
            writer.print(text);
        }
    }

    public String toString() {
        return text == null ? "" : text;
    }
}
