/*
 * A Gantt task entry, built from a row name and index, start, end and mark times, progress and
 * link ID.
 */
package com.fr.plugin.chart.gantt.data.chartdata;

public class GanttData {

    public GanttData(String rowName, int rowIndex, String startTime, String endTime, String markTime, Number progress, String linkID) {
    }
}
