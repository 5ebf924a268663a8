package com.fr.report.mobile;

import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a report shows on a phone: whether it fits the screen width and whether the user may zoom.
 */
public class ElementCaseMobileAttr implements XMLable {

    /**
     * These defaults match the ones readXML falls back on, so a new object and a tag without these
     * attributes agree.
     */
    private boolean mobileFit = true;
    private boolean zoom = true;

    public boolean isMobileFit() {
        return mobileFit;
    }

    public void setMobileFit(boolean mobileFit) {
        this.mobileFit = mobileFit;
    }

    public boolean isZoom() {
        return zoom;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    /**
     * Puts the mobile settings into the JSON the mobile page reads.
     */
    public void createJSONConfig(JSONObject jo) {
        jo.put("mobileFit", mobileFit);
        jo.put("zoom", zoom);
    }

    public void readXML(XMLableReader reader) {
        // Only the attributes of its own tag are read; child nodes are ignored.
        if (!reader.isChildNode()) {
            mobileFit = reader.getAttrAsBoolean("mobileFit", true);
            zoom = reader.getAttrAsBoolean("zoom", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Both flags are always written, even at their defaults.
        writer.startTAG("ElementCaseMobileAttr").attr("mobileFit", mobileFit).attr("zoom", zoom).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is a full one here because both fields are primitives.
        return super.clone();
    }
}
