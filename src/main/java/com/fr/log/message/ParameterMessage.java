package com.fr.log.message;

import java.io.Serializable;

/**
 * The record of the parameters a template was run with: template path, kind of run and the
 * encrypted parameter text, with the time it was made.
 */
public class ParameterMessage implements Serializable {

    private final String tname;
    private final String type;
    private final String params;
    private final long time;

    private ParameterMessage(String tname, String type, String params) {
        this.tname = tname;
        this.type = type;
        this.params = params;
        // The time is taken once, in milliseconds since the epoch, when the record is built, and
        // never changes after that.
        this.time = System.currentTimeMillis();
    }

    /**
     * This is the only way to make a record. Every field is final, so a built record cannot be
     * changed.
     */
    public static ParameterMessage build(String tname, String type, String params) {
        return new ParameterMessage(tname, type, params);
    }

    public String getTname() {
        return tname;
    }

    public String getType() {
        return type;
    }

    public String getParams() {
        return params;
    }

    public long getTime() {
        return time;
    }
}
