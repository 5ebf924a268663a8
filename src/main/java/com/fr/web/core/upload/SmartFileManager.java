package com.fr.web.core.upload;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploaded files (Excel imports) kept in temporary files under a key until they are removed.
 */
public class SmartFileManager {

    private static final SmartFileManager INSTANCE = new SmartFileManager();

    private final Map<String, File> files = new ConcurrentHashMap<String, File>();

    private SmartFileManager() {
    }

    public static SmartFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets the file of that key and deletes it.
     */
    public void removeFile(String key) {
        // A null key is ignored, because a ConcurrentHashMap takes no null keys.
        File file = key == null ? null : files.remove(key);
        // When the file cannot be deleted now, it is marked for deletion when the JVM exits.
        if (file != null && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
