// Stand-in for the maker's stable library (com.fr.stable.web.PrintContext): written from this project's callers.
package com.fr.stable.web;

/** The print state of a session: the printer offset (x, y in millimetres) the user set. */
public class PrintContext implements java.io.Serializable {

    private float[] offset = new float[2];

    public float[] getOffset() {
        return offset;
    }

    public void setOffset(float[] offset) {
        this.offset = offset == null ? new float[2] : offset;
    }
}
