// Stand-in for the maker's attachment store: a file (image, upload ...) kept under an id so that
// the browser can fetch it; toConfig describes it for the page.
package com.fr.cache;

import com.fr.json.JSONObject;

import java.io.Serializable;

public class Attachment implements Serializable {

    private final String id;
    private final String type;
    private final String filename;
    private final AttachmentFileBase file;

    public Attachment(String id, String type, String filename, AttachmentFileBase file) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.file = file;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return file == null ? new byte[0] : file.getBytes();
    }

    public JSONObject toConfig() {
        return new JSONObject().put("attach_id", id).put("attach_type", type).put("filename", filename);
    }

    public String toString() {
        return filename;
    }
}
