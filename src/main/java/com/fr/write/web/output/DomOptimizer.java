/*
 * Collects the widget configuration JSON for each cell DOM id, in insertion order, and writes it
 * out as one JS object literal. Every public method synchronizes on the instance, so a write sees
 * a consistent map.
 */
package com.fr.write.web.output;

import java.io.Writer;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 不在每个格子的DOM上写控件配置, 而是按格子的id收集起来, 一次输出成一个JS对象.
 */
public class DomOptimizer {

    private final Map<String, String> configs = new LinkedHashMap<String, String>();

    /**
     * @param id     格子的DOM id
     * @param config 控件配置(JSON文本)
     */
    public synchronized void putConfig(String id, String config) {
        // Null ids are dropped because quote could not handle them. A repeated id replaces its
        // config but keeps its first position.
        if (id != null) {
            configs.put(id, config);
        }
    }

    public synchronized void removeConfig(String id) {
        configs.remove(id);
    }

    public synchronized String getConfig(String id) {
        return configs.get(id);
    }

    /**
     * 输出形如 {"A1-0-0":{...},...} 的JS对象
     */
    public synchronized void writeJS(PrintWriter writer) {
        // The cast selects the private Writer overload; PrintWriter handles its own IO errors, so
        // the catch exists only to satisfy the checked signature.
        try {
            writeJS((Writer) writer);
        } catch (IOException e) {
            // PrintWriter never throws
        }
    }

    private void writeJS(Writer writer) throws IOException {
        writer.write('{');
        for (Iterator<Map.Entry<String, String>> it = configs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            writer.write(quote(entry.getKey()));
            writer.write(':');
            // Configs are written raw, not quoted, so each one must already be valid JS, and a
            // null config prints as null. For example, id A1-0-0 with config {} writes
            // {"A1-0-0":{}}.
            writer.write(entry.getValue() == null ? "null" : entry.getValue());
            if (it.hasNext()) {
                writer.write(',');
            }
        }
        writer.write('}');
    }

    /**
     * Escapes only double quotes and backslashes; for example, a"b becomes "a\"b".
     */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\\') {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
