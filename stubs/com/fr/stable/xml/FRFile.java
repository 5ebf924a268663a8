// Stand-in for the maker's stable library (com.fr.stable.xml.FRFile): written from this project's callers.
package com.fr.stable.xml;

import com.fr.stable.file.FineFile;

/** A file value (an uploaded attachment): its type, name and bytes. */
public class FRFile implements FineFile, java.io.Serializable {

    private final String type;
    private final String fileName;
    private final byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        this.bytes = bytes;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return fileName == null ? "" : fileName;
    }
}
