package com.fr.plugin.chart.gantt.data.chartdata;

public class VanGanttLink {

    public Object toJSONObject(Object arg0, Object arg1) {
        return null;
    }
}
