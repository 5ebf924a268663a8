// Stand-in for the maker's BLOB holder: a database BLOB with its bytes read out.
package com.fr.data.core.db.handler;

import java.io.Serializable;
import java.sql.Blob;

public class BlobDelegate implements Serializable {

    private transient Blob blob;
    private byte[] bytes;

    public BlobDelegate(Blob blob, byte[] bytes) {
        this.blob = blob;
        this.bytes = bytes;
    }

    public Blob getBlob() {
        return blob;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return bytes == null ? "" : "[" + bytes.length + " bytes]";
    }
}
