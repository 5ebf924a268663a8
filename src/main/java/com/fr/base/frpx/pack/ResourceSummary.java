package com.fr.base.frpx.pack;

import java.io.Serializable;

/**
 * An embedded resource's part name and how many places of the workbook refer to it.
 */
public class ResourceSummary implements Serializable, Cloneable {

    private final String partName;
    private int referenceCounting = 1;

    public ResourceSummary(String partName) {
        this.partName = partName;
    }

    public String getPartName() {
        return partName;
    }

    public int getReferenceCounting() {
        return referenceCounting;
    }

    public void setReferenceCounting(int referenceCounting) {
        this.referenceCounting = referenceCounting;
    }

    public ResourceSummary clone() {
        try {
            return (ResourceSummary) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
