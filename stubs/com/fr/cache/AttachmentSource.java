// Stand-in for the maker's attachment store: attachments by id, in memory.
package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentSource {

    private static final Map<String, Attachment> ATTACHMENTS = new ConcurrentHashMap<>();

    public static void putAttachment(String id, Attachment attachment) {
        if (id != null && attachment != null) {
            ATTACHMENTS.put(id, attachment);
        }
    }

    public static Attachment getAttachment(String id) {
        return id == null ? null : ATTACHMENTS.get(id);
    }

    public static void removeAttachment(String id) {
        if (id != null) {
            ATTACHMENTS.remove(id);
        }
    }
}
