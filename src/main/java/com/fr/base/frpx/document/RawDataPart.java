package com.fr.base.frpx.document;

import com.fr.base.frpx.document.base.AbstractDocumentPart;
import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.base.frpx.pack.ResourceSummary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Raw data embedded in a workbook; its bytes stay in its package part. It counts the places
 * that refer to it, and is dropped from the package when none do.
 */
public class RawDataPart extends AbstractDocumentPart {

    private ResourceSummary resourceSummary;

    public RawDataPart(AbstractPackagePart packagePart) {
        super(packagePart);
        // The summary is named after the package part and counts the places that refer to the
        // data.
        this.resourceSummary = new ResourceSummary(packagePart.getPartName());
    }

    public ResourceSummary getResourceSummary() {
        return resourceSummary;
    }

    public byte[] getBytes() throws IOException {
        try (InputStream in = getPackagePart().getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks to the end of the stream; the whole content ends up in memory.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    public void load() {
        // the bytes are read on demand by getBytes()
    }

    public void save() {
        // the bytes were written into the package part when the data was added
    }

    /**
     * Removes the data from its package.
     */
    public void destroy() {
        // A part attached to no package has nothing to be removed from.
        if (getPackagePart().getPackage() != null) {
            getPackagePart().getPackage().removePart(getPackagePart().getPartName());
        }
    }

    public RawDataPart clone() {
        RawDataPart c = (RawDataPart) super.clone();
        // The clone gets its own summary, so counting on it leaves the original's counts alone.
        c.resourceSummary = resourceSummary.clone();
        return c;
    }
}
