/*
 * In-memory store of uploaded Excel bytes keyed by session id, shared through one instance for the
 * whole process.
 */
package com.fr.write.web.excel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 上传后暂存的Excel内容, 按会话ID保存, 导入完成或放弃时删除.
 */
public class SheetDataManager {

    private static final SheetDataManager INSTANCE = new SheetDataManager();

    /**
     * ConcurrentHashMap rejects null keys and values, which is why each method checks for null
     * first.
     */
    private final Map<String, byte[]> data = new ConcurrentHashMap<String, byte[]>();

    private SheetDataManager() {
    }

    public static SheetDataManager getInstance() {
        return INSTANCE;
    }

    public void putData(String key, byte[] excel) {
        if (key != null && excel != null) {
            data.put(key, excel);
        }
    }

    public byte[] getData(String key) {
        return key == null ? null : data.get(key);
    }

    public void removeDataByKey(String key) {
        if (key != null) {
            data.remove(key);
        }
    }
}
