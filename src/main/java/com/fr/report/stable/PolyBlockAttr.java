package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a block of a poly sheet behaves: whether it grows with its content (and pushes the blocks
 * below or beside it), and whether it is frozen in place.
 */
public class PolyBlockAttr implements XMLable {

    /**
     * These defaults match the ones readXML falls back on: adjustable true, frozen false.
     */
    private boolean adjustable = true;
    private boolean frozen = false;

    public boolean isAdjustable() {
        return adjustable;
    }

    public void setAdjustable(boolean adjustable) {
        this.adjustable = adjustable;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            adjustable = reader.getAttrAsBoolean("adjustable", true);
            frozen = reader.getAttrAsBoolean("frozen", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes attributes only, onto a tag the caller has opened; it starts no tag of its own.
        writer.attr("adjustable", adjustable).attr("frozen", frozen);
    }

    public Object clone() throws CloneNotSupportedException {
        // Both fields are primitives, so the shallow copy is a full one.
        return super.clone();
    }
}
