package com.fr.plugin.chart.gantt.data;

import com.fr.plugin.chart.gantt.data.chartdata.Process;
import com.fr.plugin.chart.gantt.data.chartdata.VanGanttData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the process tree of Gantt data row by row.
 */
public class VanGanttDefinitionHelper {

    /**
     * Ends each name in the key path. Names P and A give the id "P-A-".
     */
    private static final String SEPARATOR = "-";

    private VanGanttDefinitionHelper() {
    }

    /**
     * Finds or adds the process of the name under the parent (or among the roots), extending the
     * row's key path with the name.
     *
     * @param keyPath  the path of names of the row so far; the name is appended
     * @param name     the process name in this column
     * @param rootMap  the root processes by name
     * @param isRoot   whether this is the first process column
     * @param data     the data being built
     * @param parent   the process of the previous column (null for the root)
     * @return the process
     */
    public static Process addProcessToMap(StringBuilder keyPath, String name, LinkedHashMap<String, Process> rootMap,
                                          boolean isRoot, VanGanttData data, Process parent) {
        // A null name is stored and looked up as the empty name.
        String processName = name == null ? "" : name;
        // The caller's builder is extended before the lookup, so the path grows even when the
        // process already exists.
        keyPath.append(processName).append(SEPARATOR);
        // Without a parent the name is looked up among the roots, even past the first column.
        Map<String, Process> map = isRoot || parent == null ? rootMap : parent.getChildrenMap();
        Process process = map.get(processName);
        if (process == null) {
            // The id is the whole path so far, for example "P-A-" for A under P. A process that is
            // found keeps the id it was made with.
            process = new Process(keyPath.toString(), processName);
            map.put(processName, process);
        }
        return process;
    }
}
