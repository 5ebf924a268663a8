/*
 * Pairs a display name with a SubmitJob and persists them as a NameSubmitJob element. The name
 * attribute and the SubmitJob child are both optional. readXML fills the name on the attribute
 * pass and the job on the child pass, while writeXML opens and closes the element itself.
 */
package com.fr.write;

import com.fr.data.SubmitJob;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 带名字的提交事件, 在DML提交每一行之后执行.
 */
public class NameSubmitJob implements XMLable {
    private static final long serialVersionUID = 5087162386212301567L;

    public static final String XML_TAG = "NameSubmitJob";

    private String name;
    private SubmitJob submitJob;

    public NameSubmitJob() {
    }

    public NameSubmitJob(String name, SubmitJob submitJob) {
        this.name = name;
        this.submitJob = submitJob;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SubmitJob getSubmitJob() {
        return submitJob;
    }

    public void setSubmitJob(SubmitJob submitJob) {
        this.submitJob = submitJob;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only the attribute pass sets the name; an absent attribute gives null.
            this.name = reader.getAttrAsString("name", null);
        }
        if (reader.isChildNode() && "SubmitJob".equals(reader.getTagName())) {
            this.submitJob = GeneralXMLTools.readXMLable(reader, SubmitJob.class);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null name writes no attribute, and reading such an element sets the name back to null.
        if (name != null) {
            writer.attr("name", name);
        }
        // With no job, no SubmitJob child is written.
        if (submitJob != null) {
            GeneralXMLTools.writeXMLable(writer, submitJob, "SubmitJob");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        NameSubmitJob cloned = (NameSubmitJob) super.clone();
        // The job is cloned so the copy does not share it with the original.
        if (submitJob != null) {
            cloned.submitJob = (SubmitJob) submitJob.clone();
        }
        return cloned;
    }

    public String toString() {
        // Falls back to the job's own text when there is no name; with neither set, String.valueOf
        // yields "null".
        return name == null ? String.valueOf(submitJob) : name;
    }
}
