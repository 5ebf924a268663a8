// Stand-in for the maker's log-cleaning settings: whether old log records are removed and after
// how many days; read from and written to the server configuration XML.
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

public class FRLogCleanAttr implements XMLable, Serializable {

    private boolean clean = false;
    private int days = 30;

    public boolean isClean() {
        return clean;
    }

    public int getDays() {
        return days;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            clean = reader.getAttrAsBoolean("clean", clean);
            days = reader.getAttrAsInt("days", days);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FRLogCleanAttr").attr("clean", clean).attr("days", days).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
