package com.fr.plugin.chart.gantt.data.chartdata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the process tree of a Gantt chart (project, phase, task ...): its id (the path of
 * names from the root), its name and its children by name.
 */
public class Process {

    private final String id;
    private final String name;
    /**
     * Insertion ordered, so children keep the order of the rows they first appear in.
     * getChildrenMap hands out this map itself, not a copy.
     */
    private final LinkedHashMap<String, Process> childrenMap = new LinkedHashMap<String, Process>();

    public Process(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, Process> getChildrenMap() {
        return childrenMap;
    }

    @Override
    public String toString() {
        // The id rather than the name, so processes of the same name under different parents print
        // differently.
        return id;
    }
}
