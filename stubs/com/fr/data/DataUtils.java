// Stand-in for the maker's helper that turns large database values (CLOB, BLOB, bytes) into what
// a cell shows.
package com.fr.data;

import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cache.factory.AttachmentFileFactory;
import com.fr.data.core.db.handler.BlobDelegate;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.util.UUID;

public class DataUtils {

    public static final String DOWNLOAD_TYPE = "other";

    private DataUtils() {
    }

    /**
     * A CLOB becomes its text. Binary content (a BLOB or bytes) becomes: the picture, when the cell
     * shows it as an image and the bytes are one; for a download cell, an attachment kept in the
     * AttachmentSource under a new id (or, when toText, just the file name); otherwise, when
     * toText, the bytes read as text. Other values are returned as they are.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, boolean showAsDownload, String fileName, boolean toText) {
        if (value instanceof Clob) {
            return DataBaseUtils.clobToString((Clob) value);
        }
        byte[] bytes = null;
        if (value instanceof BlobDelegate) {
            bytes = ((BlobDelegate) value).getBytes();
        } else if (value instanceof Blob) {
            try {
                Blob blob = (Blob) value;
                bytes = blob.getBytes(1, (int) blob.length());
            } catch (Exception e) {
                return value;
            }
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        }
        if (bytes == null) {
            return value;
        }
        if (showAsImage) {
            try {
                Object image = ImageIO.read(new ByteArrayInputStream(bytes));
                if (image != null) {
                    return image;
                }
            } catch (IOException ignore) {
                // not a picture
            }
        }
        String name = fileName == null || fileName.length() == 0 ? "attachment" : fileName;
        if (showAsDownload) {
            if (toText) {
                return name;
            }
            String id = UUID.randomUUID().toString();
            Attachment attachment = new Attachment(id, DOWNLOAD_TYPE, name, AttachmentFileFactory.createFile(bytes));
            AttachmentSource.putAttachment(id, attachment);
            return attachment;
        }
        return toText ? new String(bytes) : bytes;
    }
}
