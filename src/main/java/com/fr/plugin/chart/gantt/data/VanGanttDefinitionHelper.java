package com.fr.plugin.chart.gantt.data;

import com.fr.plugin.chart.gantt.data.chartdata.Process;
import com.fr.plugin.chart.gantt.data.chartdata.VanGanttData;
import java.util.LinkedHashMap;

public class VanGanttDefinitionHelper {

    public static Process addProcessToMap(StringBuilder arg0, String arg1, LinkedHashMap<String,Process> arg2, boolean arg3, VanGanttData arg4, Object arg5) {
        return null;
    }

    public static Process addProcessToMap(StringBuilder arg0, String arg1, LinkedHashMap<String,Process> arg2, boolean arg3, VanGanttData arg4, Process arg5) {
        return null;
    }
}
