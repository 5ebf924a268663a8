package com.fr.base.frpx.pack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One part (file) of a workbook package: its summary and its bytes.
 */
public abstract class AbstractPackagePart implements Cloneable {

    private AbstractFRPackage pack;
    private final PartSummary partSummary;

    protected AbstractPackagePart(AbstractFRPackage pack, PartSummary partSummary) {
        this.pack = pack;
        this.partSummary = partSummary;
    }

    public PartSummary getPartSummary() {
        return partSummary;
    }

    public String getPartName() {
        return partSummary.getPartName();
    }

    public AbstractFRPackage getPackage() {
        return pack;
    }

    void setPackage(AbstractFRPackage pack) {
        this.pack = pack;
    }

    /**
     * The part's content as last written.
     */
    public abstract InputStream getInputStream() throws IOException;

    /**
     * Replaces the part's content with what is written to the stream, once it is closed.
     */
    public abstract OutputStream getOutputStream() throws IOException;

    /**
     * A copy of the part with its own content, not yet in any package.
     */
    public AbstractPackagePart clone() {
        try {
            return (AbstractPackagePart) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
