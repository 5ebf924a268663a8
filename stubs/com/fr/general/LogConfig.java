// Stand-in for the maker's log settings: which kinds of records (errors, prints, exports,
// executions per mode) are kept; read from and written to the server configuration XML.
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class LogConfig implements XMLable {

    public static final String XML_TAG = "LogConfig";

    private boolean recordErr = true;
    private boolean recordPrt = true;
    private boolean recordExp = true;
    private boolean recordExe4page = true;
    private boolean recordExe4write = true;
    private boolean recordExe4view = true;
    private boolean recordExe4form = true;
    private boolean recordExe4edit = true;

    public boolean isRecordErr() {
        return recordErr;
    }

    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

    public void setRecordExe4form(boolean recordExe4form) {
        this.recordExe4form = recordExe4form;
    }

    public void setRecordExe4edit(boolean recordExe4edit) {
        this.recordExe4edit = recordExe4edit;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Record".equals(reader.getTagName())) {
            recordErr = reader.getAttrAsBoolean("err", recordErr);
            recordPrt = reader.getAttrAsBoolean("prt", recordPrt);
            recordExp = reader.getAttrAsBoolean("exp", recordExp);
            recordExe4page = reader.getAttrAsBoolean("exe4page", recordExe4page);
            recordExe4write = reader.getAttrAsBoolean("exe4write", recordExe4write);
            recordExe4view = reader.getAttrAsBoolean("exe4view", recordExe4view);
            recordExe4form = reader.getAttrAsBoolean("exe4form", recordExe4form);
            recordExe4edit = reader.getAttrAsBoolean("exe4edit", recordExe4edit);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Record").attr("err", recordErr).attr("prt", recordPrt).attr("exp", recordExp)
                .attr("exe4page", recordExe4page).attr("exe4write", recordExe4write)
                .attr("exe4view", recordExe4view).attr("exe4form", recordExe4form)
                .attr("exe4edit", recordExe4edit).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
