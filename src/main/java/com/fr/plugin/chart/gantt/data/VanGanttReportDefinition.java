/*
 * Turns a Gantt chart definition whose columns are held as raw objects into VanGanttData, and also
 * persists, clones and compares that definition. executeData evaluates every column object against
 * the Calculator into a value array plus a companion map. It then walks rows in step with the
 * start-time column: each row's first-level and nested process values are chained through
 * VanGanttDefinitionHelper.addProcessToMap into a shared process tree, and one GanttData bar is
 * appended under the row's series value. readXML and writeXML use matching lowercase tag names for
 * the scalar fields, and clone gives the copy its own two lists.
 */
package com.fr.plugin.chart.gantt.data;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.plugin.chart.gantt.data.chartdata.GanttData;
import com.fr.plugin.chart.gantt.data.chartdata.Process;
import com.fr.plugin.chart.gantt.data.chartdata.VanGanttData;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields hold unevaluated column objects; they only become row values inside executeData, through
 * calculateChartDataDefinition.
 */
public class VanGanttReportDefinition extends ReportDataDefinition {
    private static final String XML_TAG = "VanGanttReportDefinition";

    /**
     * Column object for the top process level; each row's value is passed to addProcessToMap with
     * the first-level flag and no parent, so it starts that row's process chain.
     */
    private Object firstProcess; //一级指标列

    /**
     * Header above the first-level column, defaulting to a localized label; readXML and writeXML
     * never touch it, so an instance loaded from XML holds the default unless it is set again.
     */
    private String firstHeaderName = Inter.getLocText("Fine-Engine_Chart_Project_Name");

    /**
     * Column objects for deeper process levels in order: entry 0 is chained under the firstProcess
     * value, and entry i under entry i-1, for every row.
     */
    private List<Object> processList = new ArrayList<Object>();

    /**
     * Headers for the processList levels, appended after firstHeaderName in the chart data;
     * nothing here ties its length to processList's.
     */
    private List<String> headerNameList = new ArrayList<String>();

    /**
     * Rows whose values have the same string form share one bar list in the series map.
     */
    private Object seriesName; //系列列

    /**
     * The evaluated array of this column decides how many rows executeData produces.
     */
    private Object startTime;

    private Object endTime;

    private Object markTime;

    private Object progress;

    private Object linkID;

    public Object getFirstProcess() {
        return firstProcess;
    }

    public void setFirstProcess(Object firstProcess) {
        this.firstProcess = firstProcess;
    }


    public String getFirstHeaderName() {
        return firstHeaderName;
    }

    public void setFirstHeaderName(String firstHeaderName) {
        this.firstHeaderName = firstHeaderName;
    }

    public List<Object> getProcessList() {
        return processList;
    }

    public void setProcessList(List<Object> processList) {
        this.processList = processList;
    }

    public List<String> getHeaderNameList() {
        return headerNameList;
    }

    public void setHeaderNameList(List<String> headerNameList) {
        this.headerNameList = headerNameList;
    }

    public Object getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public Object getStartTime() {
        return startTime;
    }

    public void setStartTime(Object startTime) {
        this.startTime = startTime;
    }

    public Object getEndTime() {
        return endTime;
    }

    public void setEndTime(Object endTime) {
        this.endTime = endTime;
    }

    public Object getMarkTime() {
        return markTime;
    }

    public void setMarkTime(Object markTime) {
        this.markTime = markTime;
    }

    public Object getProgress() {
        return progress;
    }

    public void setProgress(Object progress) {
        this.progress = progress;
    }

    public Object getLinkID() {
        return linkID;
    }

    public void setLinkID(Object linkID) {
        this.linkID = linkID;
    }

    /**
     * Hands every non-null column object, header names included, to the processor after the
     * superclass has handled its own; the two lists are walked element by element, so any null
     * entries inside them are passed on as well.
     */
    public void dealFormula(FormulaProcessor processor) {
        super.dealFormula(processor);

        if (firstProcess != null) {
            processor.dealWith(firstProcess);
        }
        if (firstHeaderName != null) {
            processor.dealWith(firstHeaderName);
        }
        if (seriesName != null) {
            processor.dealWith(seriesName);
        }
        if (startTime != null) {
            processor.dealWith(startTime);
        }
        if (endTime != null) {
            processor.dealWith(endTime);
        }
        if (markTime != null) {
            processor.dealWith(markTime);
        }
        if (progress != null) {
            processor.dealWith(progress);
        }
        if (linkID != null) {
            processor.dealWith(linkID);
        }
        if (processList != null) {
            for (Object o : processList) {
                processor.dealWith(o);
            }
        }
        if (headerNameList != null) {
            for (Object o : headerNameList) {
                processor.dealWith(o);
            }
        }
    }

    /**
     * Only calculator is read in this body; superExecutor, convertValueByFormula and paraExecKey
     * go unused, which is why createChartData can pass nulls for them.
     */
    @Override
    public ChartData executeData(SuperExecutor superExecutor, BoxCEProvider convertValueByFormula, Calculator calculator, CalculatorKey paraExecKey) {
        VanGanttData vanGanttData = new VanGanttData();
        // Header order mirrors the process levels: the first level, then each processList level.
        vanGanttData.getHeaderNameList().add(firstHeaderName);
        vanGanttData.getHeaderNameList().addAll(headerNameList);

        // Every column goes through the same two steps: calculateChartDataDefinition evaluates the
        // object, and dealFArrayInList fills the array and returns a map that
        // getObjectFromRowIndex later receives together with that array.
        ArrayList array = new ArrayList();
        Object firstObj = calculateChartDataDefinition(getFirstProcess(), calculator);
        Map firstMap = dealFArrayInList(array, firstObj, calculator);

        // This local processList shadows the field, which is reached as this.processList below;
        // processList.get(i) and processMapList.get(i) stay paired by level index.
        List<ArrayList> processList = new ArrayList<ArrayList>();
        List<Map> processMapList = new ArrayList<Map>();

        for (Object obj : this.processList){
            ArrayList tmpArray = new ArrayList();
            Object tmpObj = calculateChartDataDefinition(obj, calculator);
            Map tmpProcessMap = dealFArrayInList(tmpArray, tmpObj, calculator);

            processList.add(tmpArray);
            processMapList.add(tmpProcessMap);
        }

        ArrayList seriesArray = new ArrayList();
        Object seriesNameObj = calculateChartDataDefinition(getSeriesName(), calculator);
        Map seriesNameMap = dealFArrayInList(seriesArray, seriesNameObj, calculator);

        ArrayList stArray = new ArrayList();
        Object stObj = calculateChartDataDefinition(getStartTime(), calculator);
        Map stMap = dealFArrayInList(stArray, stObj, calculator);

        ArrayList etArray = new ArrayList();
        Object etObj = calculateChartDataDefinition(getEndTime(), calculator);
        Map etMap = dealFArrayInList(etArray, etObj, calculator);

        ArrayList mtArray = new ArrayList();
        Object mtObj = calculateChartDataDefinition(getMarkTime(), calculator);
        Map mtMap = dealFArrayInList(mtArray, mtObj, calculator);

        ArrayList progArray = new ArrayList();
        Object progObj = calculateChartDataDefinition(getProgress(), calculator);
        Map progMap = dealFArrayInList(progArray, progObj, calculator);

        ArrayList linkArray = new ArrayList();
        Object linkObj = calculateChartDataDefinition(getLinkID(), calculator);
        Map linkMap = dealFArrayInList(linkArray, linkObj, calculator);

        Map<String, List<GanttData>> vanGanttDataMap = vanGanttData.getSeriesMap();
        LinkedHashMap<String, Process> firstProcessMap = new LinkedHashMap<String, Process>();
        // Distinct row keys seen so far; its size at each row is what GanttData receives as the
        // row number.
        Set<String> rowNameSet = new HashSet<String>();

        // Row count comes from the start-time column alone; every other column is fetched with the
        // same index through getObjectFromRowIndex.
        int rowCount = stArray.size();
        for (int row = 0; row < rowCount; row++){
            // Shared by all addProcessToMap calls for this row, so after the level loop it holds
            // what they appended along the row's process path and becomes the row key.
            StringBuilder stringBuilder = new StringBuilder();
            Object obj = getObjectFromRowIndex(row, array, firstMap);
            Process parentProcess = VanGanttDefinitionHelper.addProcessToMap(stringBuilder, Utils.objectToString(obj),
                    firstProcessMap, true, vanGanttData, null);

            int processListCount = processList.size();
            // Each call returns the Process that becomes the parent of the next level, so values
            // nest in processList order under the first-level one.
            for (int i = 0; i < processListCount; i++){
                Object processObj = getObjectFromRowIndex(row, processList.get(i), processMapList.get(i));
                parentProcess = VanGanttDefinitionHelper.addProcessToMap(stringBuilder, Utils.objectToString(processObj),
                        firstProcessMap, false, vanGanttData, parentProcess);
            }

            String stringKey = stringBuilder.toString();
            // After this step rowNameSet.size() counts the distinct keys up to and including this
            // row: rows keyed A, B, A store 1, 2, 2.
            if (!rowNameSet.contains(stringKey)) {
                rowNameSet.add(stringKey);
            }

            Object seriesName = getObjectFromRowIndex(row, seriesArray, seriesNameMap);
            String seriesNameKey = Utils.objectToString(seriesName);
            // Bars are grouped by the series value's string form; the first row of a new series
            // creates its list, and bars within a series keep row order.
            List<GanttData> ganttDataList = vanGanttDataMap.get(seriesNameKey);
            if (ganttDataList == null) {
                ganttDataList = new ArrayList<GanttData>();
                vanGanttDataMap.put(seriesNameKey, ganttDataList);
            }

            Object startTime = getObjectFromRowIndex(row, stArray, stMap);
            Object endTime = getObjectFromRowIndex(row, etArray, etMap);
            Object markTime = getObjectFromRowIndex(row, mtArray, mtMap);
            // Progress is the only value converted to a Number; start, end, mark and link values
            // are passed on as strings.
            Number progress = Utils.objectToNumber(getObjectFromRowIndex(row, progArray, progMap), true);
            Object linkID = getObjectFromRowIndex(row, linkArray, linkMap);

            ganttDataList.add(new GanttData(stringKey, rowNameSet.size(),Utils.objectToString(startTime),Utils.objectToString(endTime),
                    Utils.objectToString(markTime), progress, Utils.objectToString(linkID)));
        }

        return vanGanttData;
    }

    /**
     * Runs the same evaluation with only the calculator supplied.
     */
    @Override
    public ChartData createChartData(Calculator calculator) {
        return executeData(null, null, calculator, null);

    }

    /**
     * Called once per child node; each recognized tag replaces one field and unknown tags are
     * ignored, while the two list tags clear their list first so reading into a filled instance
     * does not append duplicates.
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (tagName.equals("firstprocess")){
                setFirstProcess(readObject(reader));
            }else if (tagName.equals("seriesname")){
                setSeriesName(readObject(reader));
            }else if (tagName.equals("starttime")){
                setStartTime(readObject(reader));
            }else if (tagName.equals("endtime")){
                setEndTime(readObject(reader));
            }else if (tagName.equals("marktime")){
                setMarkTime(readObject(reader));
            }else if (tagName.equals("progress")){
                setProgress(readObject(reader));
            }else if (tagName.equals("linkid")) {
                setLinkID(readObject(reader));
            } else if ("headerNameList".equals(tagName)) {
                headerNameList.clear();
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("headerName")) {
                            headerNameList.add(reader.getAttrAsString("name", null));
                        }
                    }

                });
            } else if ("processList".equals(tagName)) {
                processList.clear();
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.getTagName().equals("process")) {
                            processList.add(readObject(reader));
                        }
                    }

                });
            }
        }

    }

    /**
     * Scans the current element's children for an O tag and returns what GeneralXMLTools reads
     * from it; the one-element array lets the anonymous reader hand the value out. Returns null
     * with no O child, and the last one read wins if there are several.
     */
    private Object readObject(XMLableReader reader) {
        final Object[] o = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if (ComparatorUtils.equals("O", reader.getTagName())) {
                        o[0] = GeneralXMLTools.readObject(reader);
                    }
                }
            }
        });

        return o[0];

    }


    /**
     * writeObject omits null fields, so they stay null when read back into a fresh instance.
     */
    @Override
    public void writeXML(XMLPrintWriter xmlPrintWriter) {
        xmlPrintWriter.startTAG(XML_TAG);
        writeObject(xmlPrintWriter, firstProcess, "firstprocess");
        writeObject(xmlPrintWriter, seriesName, "seriesname");
        writeObject(xmlPrintWriter, startTime, "starttime");
        writeObject(xmlPrintWriter, endTime, "endtime");
        writeObject(xmlPrintWriter, markTime, "marktime");
        writeObject(xmlPrintWriter, progress, "progress");
        writeObject(xmlPrintWriter, linkID, "linkid");
        xmlPrintWriter.startTAG("headerNameList");
        for (String obj : headerNameList) {
            xmlPrintWriter.startTAG("headerName").attr("name", obj).end();
        }
        xmlPrintWriter.end();
        xmlPrintWriter.startTAG("processList");
        for (Object obj : processList) {
            xmlPrintWriter.startTAG("process");
            writeObject(xmlPrintWriter, obj, "process");
            xmlPrintWriter.end();
        }
        xmlPrintWriter.end();

        xmlPrintWriter.end();

    }

    /**
     * Wraps the value in its own tag with GeneralXMLTools' object form inside; a null value writes
     * no tag at all.
     */
    private void writeObject(XMLPrintWriter xmlPrintWriter, Object obj, String tagName){
        if (obj != null) {
            xmlPrintWriter.startTAG(tagName);
            GeneralXMLTools.writeObject(xmlPrintWriter, obj);
            xmlPrintWriter.end();
        }
    }

    /**
     * super.clone copies field references, so both lists are replaced with new ones; FCloneable
     * values are cloned, while other values and the header strings are shared with the original.
     */
    public Object clone() throws CloneNotSupportedException {
        VanGanttReportDefinition vanDefinition = (VanGanttReportDefinition) super.clone();
        vanDefinition.setFirstProcess(cloneObject(getFirstProcess()));
        vanDefinition.setSeriesName(cloneObject(getSeriesName()));
        vanDefinition.setStartTime(cloneObject(getStartTime()));
        vanDefinition.setEndTime(cloneObject(getEndTime()));
        vanDefinition.setMarkTime(cloneObject(getMarkTime()));
        vanDefinition.setProgress(cloneObject(getProgress()));
        vanDefinition.setLinkID(cloneObject(getLinkID()));
        vanDefinition.headerNameList = new ArrayList<String>();
        for (String obj : headerNameList){
            vanDefinition.headerNameList.add(obj);
        }
        vanDefinition.processList = new ArrayList<Object>();
        for (Object obj : processList){
            vanDefinition.processList.add(cloneObject(obj));
        }
        return vanDefinition;
    }

    private Object cloneObject(Object value) throws CloneNotSupportedException {
        if (value instanceof FCloneable){
            return ((FCloneable) value).clone();
        }
        return value;
    }


    /**
     * Compares every column object and both lists with ComparatorUtils.equals, then the superclass
     * state; firstHeaderName is not compared.
     */
    public boolean equals(Object obj) {
        return obj instanceof VanGanttReportDefinition
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getFirstProcess(), getFirstProcess())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getSeriesName(), getSeriesName())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getStartTime(), getStartTime())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getEndTime(), getEndTime())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getMarkTime(), getMarkTime())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getProgress(), getProgress())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getLinkID(), getLinkID())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getProcessList(), getProcessList())
                && ComparatorUtils.equals(((VanGanttReportDefinition) obj).getHeaderNameList(), getHeaderNameList())
                && super.equals(obj);
    }
}
