/*
 * Holds the fit settings that are read from and written to the ReportFitAttr XML element as its
 * attributes fitStateInPC and fitFont. A missing attribute reads as 0 or false.
 */
package com.fr.report.fit;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a report fits the browser window: 0 no fitting, 1 fit the width, 2 fit width and height;
 * and whether fonts scale with it.
 */
public class ReportFitAttr implements XMLable {

    private int fitStateInPC = 0;
    private boolean fitFont = false;

    public int getFitStateInPC() {
        return fitStateInPC;
    }

    public void setFitStateInPC(int fitStateInPC) {
        this.fitStateInPC = fitStateInPC;
    }

    public boolean isFitFont() {
        return fitFont;
    }

    public void setFitFont(boolean fitFont) {
        this.fitFont = fitFont;
    }

    public void readXML(XMLableReader reader) {
        // Only the element's own attributes are read, so child nodes leave both fields as they
        // were.
        if (!reader.isChildNode()) {
            fitStateInPC = reader.getAttrAsInt("fitStateInPC", 0);
            fitFont = reader.getAttrAsBoolean("fitFont", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportFitAttr").attr("fitStateInPC", fitStateInPC).attr("fitFont", fitFont).end();
    }

    /**
     * A shallow copy is enough, since both fields are primitives.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
