package com.fr.base.frpx.pack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A package part whose content is held in memory.
 */
class MemoryPackagePart extends AbstractPackagePart {

    private byte[] content;

    MemoryPackagePart(AbstractFRPackage pack, PartSummary summary, byte[] content) {
        super(pack, summary);
        this.content = content == null ? new byte[0] : content;
    }

    byte[] getContent() {
        return content;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }

    public OutputStream getOutputStream() {
        return new ByteArrayOutputStream() {
            public void close() {
                content = toByteArray();
            }
        };
    }

    public MemoryPackagePart clone() {
        MemoryPackagePart c = (MemoryPackagePart) super.clone();
        c.content = content.clone();
        c.setPackage(null);
        return c;
    }
}
