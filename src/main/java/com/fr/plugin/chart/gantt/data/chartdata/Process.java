package com.fr.plugin.chart.gantt.data.chartdata;

public class Process {

    public Object getId() {
        return null;
    }

    public Object getName() {
        return null;
    }

    public Object getChildrenMap() {
        return null;
    }
}
