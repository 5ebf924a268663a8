/*
 * Per-sheet import settings keyed by sheet name and kept in insertion order.
 */
package com.fr.write.web.excel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按sheet名保存的导入设置.
 */
public class CustomizeExcelConfig {

    private final Map<String, CustomizeSheetConfig> configs = new LinkedHashMap<String, CustomizeSheetConfig>();

    /**
     * Null configs are ignored. A second config for the same sheet name replaces the first but
     * keeps its original position in the map.
     */
    public void cacheConfig(CustomizeSheetConfig config) {
        if (config != null) {
            configs.put(config.getSheetName(), config);
        }
    }

    public CustomizeSheetConfig getConfig(String sheetName) {
        return configs.get(sheetName);
    }

    public Map<String, CustomizeSheetConfig> getConfigs() {
        return configs;
    }
}
