// Stand-in for the maker's metrics records: one use of a function point.
package com.fr.intelli.record;

import java.io.Serializable;

public class FocusPoint implements Serializable {

    private final String id;
    private final String text;
    private final Original source;
    private final Object body;
    private final long time = System.currentTimeMillis();

    private FocusPoint(String id, String text, Original source, Object body) {
        this.id = id;
        this.text = text;
        this.source = source;
        this.body = body;
    }

    public static FocusPoint create(String id, String text, Original source, Object body) {
        return new FocusPoint(id, text, source, body);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Original getSource() {
        return source;
    }

    public Object getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }

    public String toString() {
        return "FocusPoint[" + id + ", " + source + ", " + body + "]";
    }
}
