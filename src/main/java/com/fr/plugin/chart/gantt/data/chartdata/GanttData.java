package com.fr.plugin.chart.gantt.data.chartdata;

public class GanttData {

    public GanttData(String arg0, int arg1, String arg2, String arg3, String arg4, Number arg5, String arg6) {
    }
}
