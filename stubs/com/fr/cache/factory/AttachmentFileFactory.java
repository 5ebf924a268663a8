// Stand-in for the maker's attachment store: reads attachment content into memory.
package com.fr.cache.factory;

import com.fr.cache.AttachmentFileBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class AttachmentFileFactory {

    /** Reads the stream to its end and closes it; a failing stream is reported as an UncheckedIOException. */
    public static AttachmentFileBase createFile(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            try {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return createFile(out.toByteArray());
    }

    public static AttachmentFileBase createFile(final byte[] bytes) {
        return new AttachmentFileBase() {
            public byte[] getBytes() {
                return bytes == null ? new byte[0] : bytes.clone();
            }
        };
    }
}
