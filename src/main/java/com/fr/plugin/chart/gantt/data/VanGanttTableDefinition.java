/*
 * Builds VanGanttData from a table data model when the Gantt columns are chosen by column name,
 * and persists, compares and clones that choice. createChartData resolves each configured name to
 * a column index once. For every row it then chains the first-level and nested process values into
 * a shared process tree through VanGanttDefinitionHelper.addProcessToMap. When the series, start
 * and end columns all resolve, it also appends a GanttData bar under the row's series value.
 * Column names double as the chart's header names, and XML keeps the scalar names as attributes of
 * one GanttAttr tag, with the process levels in a separate list.
 */
package com.fr.plugin.chart.gantt.data;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.gantt.data.chartdata.GanttData;
import com.fr.plugin.chart.gantt.data.chartdata.Process;
import com.fr.plugin.chart.gantt.data.chartdata.VanGanttData;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VanGanttTableDefinition extends TableDataDefinition {
    public static final String XML_TAG = "VanGanttTableDefinition";

    /**
     * Column name of the top process level; its value in each row starts that row's process chain.
     */
    private String firstProcess; //一级指标列

    /**
     * Column names of deeper process levels, outermost first; they also serve as header names.
     */
    private List<String> processList = new ArrayList<String>(); //任务列

    private String seriesName; //系列列

    private String startTime;

    private String endTime;

    private String markTime;

    private String progress;

    private String linkID;

    public List<String> getProcessList() {
        return processList;
    }

    public void setProcessList(List<String> processList) {
        this.processList = processList;
    }

    public String getFirstProcess() {
        return firstProcess;
    }

    public void setFirstProcess(String firstProcess) {
        this.firstProcess = firstProcess;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMarkTime() {
        return markTime;
    }

    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getLinkID() {
        return linkID;
    }

    public void setLinkID(String linkID) {
        this.linkID = linkID;
    }

    /**
     * Header names are the configured column names themselves, in level order.
     */
    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor dataProcessor) {
        VanGanttData vanGanttData = new VanGanttData();
        vanGanttData.getHeaderNameList().add(firstProcess);
        vanGanttData.getHeaderNameList().addAll(processList);
        // Any exception from here on is logged and the data built so far is returned, so a failure
        // part-way through the rows yields a partial chart rather than an error.
        try {
            // A name that does not resolve is treated as -1 below; getValueAt returns null for
            // such an index, so a missing process column adds a null level value.
            int firstProcessIndex = DataCoreUtils.getColumnIndexByName(dataModel,getFirstProcess());
            List<Integer> processIndexList = new ArrayList<Integer>();
            for (String name : processList){
                int index = DataCoreUtils.getColumnIndexByName(dataModel, name);
                processIndexList.add(index);
            }
            int seriesNameIndex = DataCoreUtils.getColumnIndexByName(dataModel,getSeriesName());
            int stIndex = DataCoreUtils.getColumnIndexByName(dataModel,getStartTime());
            int etIndex = DataCoreUtils.getColumnIndexByName(dataModel,getEndTime());
            int mtIndex = DataCoreUtils.getColumnIndexByName(dataModel,getMarkTime());
            int progressIndex = DataCoreUtils.getColumnIndexByName(dataModel,getProgress());
            int linkIDIndex = DataCoreUtils.getColumnIndexByName(dataModel,getLinkID());

            LinkedHashMap<String, Process> rootProcessMap = new LinkedHashMap<String, Process>();
            Map<String, List<GanttData>> vanGanttDataMap = vanGanttData.getSeriesMap();
            Set<String> rowNameSet = new HashSet<String>();
            // Rows come from the data model's row count, not from the length of one column.
            int rowCount = dataModel.getRowCount();
            for (int row = 0; row < rowCount; row++){
                // Collects what addProcessToMap appends along this row's process path; its final
                // text is the row key.
                StringBuilder stringBuilder = new StringBuilder();
                Process parentProcess = VanGanttDefinitionHelper.addProcessToMap(stringBuilder, getValueAt(dataModel, row, firstProcessIndex),
                        rootProcessMap, true, vanGanttData, null);

                for (int processIndex : processIndexList){
                    parentProcess = VanGanttDefinitionHelper.addProcessToMap(stringBuilder, getValueAt(dataModel, row, processIndex),
                            rootProcessMap, false, vanGanttData, parentProcess);
                }

                String stringKey =stringBuilder.toString();
                // rowNameSet.size() after this step counts distinct keys so far, so rows keyed A,
                // B, A store 1, 2, 2.
                if (!rowNameSet.contains(stringKey)){
                    rowNameSet.add(stringKey);
                }

                // Without a series, start or end column no bars are added, yet the row has already
                // added its process path and key, so the tree and the row counter still grow.
                if (seriesNameIndex == -1 || stIndex == -1 || etIndex == -1){
                    continue;
                }
                // Bars are grouped by the series cell's string form; the first row of a new series
                // creates its list.
                String seriesNameStringKey = getValueAt(dataModel, row, seriesNameIndex);
                List<GanttData> ganttDataList = vanGanttDataMap.get(seriesNameStringKey);
                if (ganttDataList == null) {
                    ganttDataList = new ArrayList<GanttData>();
                    vanGanttDataMap.put(seriesNameStringKey, ganttDataList);
                }

                String startTime = getValueAt(dataModel, row, stIndex);
                String endTime = getValueAt(dataModel, row, etIndex);
                // Mark time, progress and link ID are optional: a missing column gives null for
                // that value instead of skipping the row.
                String markTime = getValueAt(dataModel, row, mtIndex);
                Number progress = getNumberValueAt(dataModel, row, progressIndex);
                String linkID = getValueAt(dataModel, row, linkIDIndex);

                ganttDataList.add(new GanttData(stringKey, rowNameSet.size(),startTime,endTime,markTime, progress, linkID));
            }
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return vanGanttData;
    }

    /**
     * Returns null for an unresolved column or a failed read, logging the failure, so one bad cell
     * does not end the whole build.
     */
    private String getValueAt(DataModel dataModel, int row, int columnIndex){
        try {
            return columnIndex == -1 ? null : Utils.objectToString(dataModel.getValueAt(row, columnIndex));
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same contract as getValueAt, but converts the cell with Utils.objectToNumber.
     */
    private Number getNumberValueAt(DataModel dataModel, int row, int columnIndex){
        try {
            return columnIndex == -1 ? null : Utils.objectToNumber(dataModel.getValueAt(row, columnIndex), true);
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The superclass state is written first inside this class's tag, followed by the GanttAttr
     * attributes and the process list.
     */
    @Override
    public void writeXML(XMLPrintWriter xmlPrintWriter) {
        xmlPrintWriter.startTAG(XML_TAG);
        super.writeXML(xmlPrintWriter);
        xmlPrintWriter.startTAG("GanttAttr")
                .attr("firstprocess", firstProcess)
                .attr("seriesname", seriesName)
                .attr("starttime", startTime)
                .attr("endtime", endTime)
                .attr("marktime", markTime)
                .attr("progress", progress)
                .attr("linkid", linkID).end();
        xmlPrintWriter.startTAG("processList");
        for (String process : processList){
            xmlPrintWriter.startTAG("process").attr("process", process).end();
        }
        xmlPrintWriter.end();
        xmlPrintWriter.end();
    }

    /**
     * super.readXML runs for every node before the local tags are checked. GanttAttr sets all
     * seven scalar names at once, so an attribute absent from it sets that field to null, and
     * processList is cleared before it is refilled.
     */
    @Override
    public void readXML(XMLableReader xmlableReader) {
        super.readXML(xmlableReader);
        if (xmlableReader.isChildNode()) {
            String tagName = xmlableReader.getTagName();

            if ("GanttAttr".equals(tagName)){
                    setFirstProcess(xmlableReader.getAttrAsString("firstprocess", null));
                    setSeriesName(xmlableReader.getAttrAsString("seriesname", null));
                    setStartTime(xmlableReader.getAttrAsString("starttime", null));
                    setEndTime(xmlableReader.getAttrAsString("endtime", null));
                    setMarkTime(xmlableReader.getAttrAsString("marktime", null));
                    setProgress(xmlableReader.getAttrAsString("progress", null));
                    setLinkID(xmlableReader.getAttrAsString("linkid", null));
            }else if ("processList".equals(tagName)){
                processList.clear();
                xmlableReader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("process")){
                            processList.add(reader.getAttrAsString("process", null));
                        }
                    }
                });
            }
        }
    }

    /**
     * 覆盖equals
     *
     * @return 相等返回 true, 否则返回 false
     */

    @Override
    public boolean equals(Object obj) {
        // Compares the column names and process list, then the superclass state.
        return obj instanceof VanGanttTableDefinition
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getFirstProcess(), getFirstProcess())
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getSeriesName(), getSeriesName())
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getStartTime(), getStartTime())
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getEndTime(), getEndTime())
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getMarkTime(), getMarkTime())
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getProgress(), getProgress())
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getLinkID(), getLinkID())
                && ComparatorUtils.equals(((VanGanttTableDefinition) obj).getProcessList(), getProcessList())
                && super.equals(obj);
    }

    /**
     * 克隆数据
     *
     * @return 克隆的数据
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Strings are immutable, so copying the references is enough; only processList gets a
        // fresh list so the clone and the original do not share one.
        VanGanttTableDefinition newChart = (VanGanttTableDefinition) super.clone();
        newChart.setFirstProcess(this.getFirstProcess());
        newChart.setSeriesName(this.getSeriesName());
        newChart.setStartTime(this.getStartTime());
        newChart.setEndTime(this.getEndTime());
        newChart.setMarkTime(this.getMarkTime());
        newChart.setProgress(this.getProgress());
        newChart.setLinkID(this.getLinkID());
        newChart.processList = new ArrayList<String>();
        for (String process : getProcessList()){
            newChart.processList.add(process);
        }
        return newChart;
    }

}
