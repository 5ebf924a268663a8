package com.fr.base.frpx.pack;

import java.io.Serializable;

/**
 * What the package's manifest says of a part: its name (a path like "/report.xml"), its content
 * type, and the ref of the part's kind (see DocumentPartSchemas.getRef).
 */
public class PartSummary implements Serializable {

    private final String partName;
    private final String contentType;
    private final String ref;

    public PartSummary(String partName, String contentType, String ref) {
        this.partName = partName;
        this.contentType = contentType;
        this.ref = ref;
    }

    public String getPartName() {
        return partName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getRef() {
        return ref;
    }

    public String toString() {
        return partName + "(" + ref + ")";
    }
}
