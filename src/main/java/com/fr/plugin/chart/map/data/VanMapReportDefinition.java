/*
 * Builds map-chart data from a report: an area-name definition from the parent class, start and
 * end longitude and latitude, an end area name, and a list of series definitions that each pair a
 * series name with a value. executeData evaluates every definition with the calculator, flattens
 * each result into a list plus a lookup map, then turns each series definition into
 * MapAreaNameValue rows grouped by series name inside a VanChartMapChartData. Within one grouping
 * pass, rows whose area and coordinate key repeats are dropped. writeXML and readXML store and
 * restore every field under matching child tags, and clone and equals cover the same fields.
 */
package com.fr.plugin.chart.map.data;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The coordinate and end-area fields hold unevaluated definitions typed as Object; they only
 * become concrete values inside executeData.
 */
public class VanMapReportDefinition extends ReportDataDefinition {
    /**
     * Outer element written by writeXML; readXML does not check it, so the caller must already be
     * positioned inside it.
     */
    public static final String XML_TAG = "VanMapReportDefinition";

    /**
     * 各个图形
     */
    private List<SeriesDefinition> seriesList = new ArrayList<SeriesDefinition>();

    /**
     * 经度和纬度
     */
    private Object longitude;
    /**
     * Paired by row with longitude; the end pair below is evaluated the same way and only differs
     * in where it lands in MapAreaNameValue.
     */
    private Object latitude;
    private Object endLongitude;
    private Object endLatitude;

    /**
     * 终点地区名
     */
    private Object endAreaName;

    /**
     * Defaults to true and is copied into every MapAreaNameValue built here; readXML also falls
     * back to true when the Attr tag lacks the attribute.
     */
    private boolean useAreaName = true;

    /**
     * 创建图表数据
     */
    public ChartData createChartData(Calculator calculator) {
        // executeData ignores the executor, box provider and key, so passing nulls here yields the
        // same result as a full call.
        return executeData(null, null, calculator, null);
    }


    public boolean isUseAreaName() {
        return useAreaName;
    }

    public Object getEndLongitude() {
        return endLongitude;
    }

    public void setEndLongitude(Object endLongitude) {
        this.endLongitude = endLongitude;
    }

    public Object getEndLatitude() {
        return endLatitude;
    }

    public void setEndLatitude(Object endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setUseAreaName(boolean useAreaName) {
        this.useAreaName = useAreaName;
    }

    public Object getLongitude() {
        return longitude;
    }

    public Object getEndAreaName() {
        return endAreaName;
    }

    public void setEndAreaName(Object endAreaName) {
        this.endAreaName = endAreaName;
    }

    public void setLongitude(Object longitude) {
        this.longitude = longitude;
    }

    public Object getLatitude() {
        return latitude;
    }

    public void setLatitude(Object latitude) {
        this.latitude = latitude;
    }

    /**
     * 加入一个SeriesDefinition
     */
    public void addSeriesValue(SeriesDefinition object) {
        seriesList.add(object);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    /**
     * Returns the list of {series name, value}.
     * @return The list of {key, value}.
     */
    public java.util.List<Object[]> getEntryList() {
        // A definition whose name or value is null is skipped, so the list can be shorter than
        // getSeriesSize.
        java.util.List<Object[]> entryList = new ArrayList<Object[]>();
        Iterator it = seriesList.iterator();
        while (it.hasNext()) {
            SeriesDefinition def = (SeriesDefinition) it.next();
            Object[] data = new Object[2];
            data[0] = def.getSeriesName();
            data[1] = def.getValue();
            if (data[0] == null || data[1] == null) {
                continue;
            }
            entryList.add(data);
        }
        return entryList;
    }


    public void setSeriesList(List<SeriesDefinition> seriesList) {
        // Keeps the given list itself, so later addSeriesValue calls and the clear in
        // readDefinitionList change the caller's list too.
        this.seriesList = seriesList;
    }

    /**
     * Creates the map chart data from this definition.
     *
     * @param xSuper      SuperExecutor.
     * @param boxEXecutor BoxCEProvider.
     * @param calculator  Calculator.
     * @param key         CalculatorKey.
     * @return Return the data.
     */
    public ChartData executeData(SuperExecutor xSuper, BoxCEProvider boxEXecutor, Calculator calculator, CalculatorKey key) {
        // Every dealFArrayInList call fills its empty list with the flattened values and returns a
        // map; dealReportSeriesName reads that map as string value to IntegerWrapper row indices.
        VanChartMapChartData data = new VanChartMapChartData();
        List fANameList = new ArrayList();
        List shareName = calculateChartDataDefinition(getCategoryName(), calculator);
        Map shareNameMap = dealFArrayInList(fANameList, shareName, calculator);

        List fLongitudeList = new ArrayList();
        List shareLongitude = calculateChartDataDefinition(getLongitude(), calculator);
        Map shareLongitudeMap = dealFArrayInList(fLongitudeList, shareLongitude, calculator);

        List fLatitudeList = new ArrayList();
        List shareLatitude = calculateChartDataDefinition(getLatitude(), calculator);
        Map shareLatitudeMap = dealFArrayInList(fLatitudeList, shareLatitude, calculator);


        List fEndAreaName = new ArrayList();
        List shareEndAreaName = calculateChartDataDefinition(getEndAreaName(), calculator);
        Map shareEndAreaNamedMap = dealFArrayInList(fEndAreaName, shareEndAreaName, calculator);

        List fEndLongitudeList = new ArrayList();
        List shareEndLongitude = calculateChartDataDefinition(getEndLongitude(), calculator);
        Map shareEndLongitudeMap = dealFArrayInList(fEndLongitudeList, shareEndLongitude, calculator);

        List fEndLatitudeList = new ArrayList();
        List shareEndLatitude = calculateChartDataDefinition(getEndLatitude(), calculator);
        Map shareEndLatitudeMap = dealFArrayInList(fEndLatitudeList, shareEndLatitude, calculator);

        // A null or empty series map sends the definition to positional pairing in dealSeriesName;
        // otherwise rows are grouped by series value in dealReportSeriesName.
        for (SeriesDefinition sd : seriesList) {
            // This local shadows the field of the same name, so inside the loop seriesList means
            // the flattened series names, not the definitions.
            List seriesList = new ArrayList();
            List series = calculateChartDataDefinition(sd.getSeriesName(), calculator);
            Map seriesMap = dealFArrayInList(seriesList, series, calculator);
            List valueList = new ArrayList();
            List value = calculateChartDataDefinition(sd.getValue(), calculator);
            Map valueMap = dealFArrayInList(valueList, value, calculator);
            if (seriesMap == null || seriesMap.isEmpty()) {
                dealSeriesName(seriesList, data, valueList, fANameList, fLongitudeList, fLatitudeList, fEndAreaName, fEndLongitudeList, fEndLatitudeList);
            } else {
                dealReportSeriesName(seriesList, data, valueList, seriesMap, valueMap, fANameList, fLongitudeList, fLatitudeList, shareNameMap, shareLongitudeMap, shareLatitudeMap, fEndAreaName, fEndLongitudeList, fEndLatitudeList, shareEndAreaNamedMap, shareEndLongitudeMap, shareEndLatitudeMap);
            }
        }
        return data;
    }

    /**
     * Every series name gets the same rows, paired with the value list by index: names [A, B],
     * values [10, 20] and areas [X, Y] give A the rows (X,10) and (Y,20), and give B the same two
     * rows.
     */
    private void dealSeriesName(List seriesList, VanChartMapChartData data, List valueList, List fANameList, List fLongitudeList, List fLatitudeList, List fEndAreaName, List fEndLongitudeList, List fEndLatitudeList) {
        for (Object series : seriesList) {
            List<MapAreaNameValue> seriesValueList = getSeries(series, data);
            Set areaNames = new HashSet();
            // The value list sets the row count, so extra area or coordinate entries beyond its
            // length are never read.
            int vSize = valueList.size();
            for (int i = 0; i < vSize; i++) {
                Object pValue = getObjectFromList(i, valueList);
                Object pAreaName = getObjectFromList(i, fANameList);
                Object pLongitude = getObjectFromList(i, fLongitudeList);
                Object pLatitude = getObjectFromList(i, fLatitudeList);
                Object pEndAreaName = getObjectFromList(i, fEndAreaName);
                Object pEndLongitude = getObjectFromList(i, fEndLongitudeList);
                Object pEndLatitude = getObjectFromList(i, fEndLatitudeList);
                // The key leaves out the value, so two indices with the same area and coordinates
                // but different values keep only the first value.
                String mapKey = MapDataHelper.getMapDataKey(pAreaName, pLongitude, pLatitude, pEndAreaName, pEndLongitude, pEndLatitude);
                if (!areaNames.contains(mapKey)) {
                    areaNames.add(mapKey);
                    seriesValueList.add(new MapAreaNameValue(pAreaName, pLongitude, pLatitude, pEndAreaName, pEndLongitude, pEndLatitude, pValue, useAreaName));
                }
            }
        }
    }
    /**
     * Each distinct series value is handled once, and only at the rows where it occurs: a series
     * column [A, A, B] with values [1, 2, 3] gives A the rows 0 and 1 (values 1 and 2), and B row
     * 2 (value 3).
     */
    private void dealReportSeriesName(List seriesList, VanChartMapChartData data, List valueList, Map seriesMap, Map valueMap, List fANameList, List fLongitudeList, List fLatitudeList, Map shareNameMap, Map shareLongitudeMap, Map shareLatitudeMap, List fEndAreaName, List fEndLongitudeList, List fEndLatitudeList, Map shareEndAreaNameMap, Map shareEndLongitudeMap, Map shareEndLatitudeMap) {
        // Rows that repeat a series name also repeat it in the flattened list; the linked set
        // skips those repeats and keeps the order in which each name first appears.
        Set seriesSet = new LinkedHashSet();
        for (Object series : seriesList) {
            String seriesStr = Utils.objectToString(series);
            if(seriesSet.contains(seriesStr)){
                continue;
            }
            seriesSet.add(seriesStr);
            List<MapAreaNameValue> seriesValueList = getSeries(seriesStr, data);
            // This needs an entry in seriesMap for every string form of a series; a missing entry
            // makes the cast and getValues fail with an exception.
            int[] seriesRowArray = ((IntegerWrapper) seriesMap.get(seriesStr)).getValues();
            // The key set is new for each series, so the same area key may appear once in each of
            // several series.
            Set areaNames = new HashSet();
            // The order of the stored row indices decides which duplicate key wins, since only the
            // first row for each key is kept.
            for (int rowIndex : seriesRowArray) {
                Object pValue = getObjectFromRowIndex(rowIndex, valueList, valueMap);
                Object pLongitude = getObjectFromRowIndex(rowIndex, fLongitudeList, shareLongitudeMap);
                Object pLatitude = getObjectFromRowIndex(rowIndex, fLatitudeList, shareLatitudeMap);
                Object pAreaName = getObjectFromRowIndex(rowIndex, fANameList, shareNameMap);
                Object pEndLongitude = getObjectFromRowIndex(rowIndex, fEndLongitudeList, shareEndLongitudeMap);
                Object pEndLatitude = getObjectFromRowIndex(rowIndex, fEndLatitudeList, shareEndLatitudeMap);
                Object pEndAreaName = getObjectFromRowIndex(rowIndex, fEndAreaName, shareEndAreaNameMap);
                String mapKey = MapDataHelper.getMapDataKey(pAreaName, pLongitude, pLatitude, pEndAreaName, pEndLongitude, pEndLatitude);
                if (!areaNames.contains(mapKey)) {
                    areaNames.add(mapKey);
                    seriesValueList.add(new MapAreaNameValue(pAreaName, pLongitude, pLatitude, pEndAreaName, pEndLongitude, pEndLatitude, pValue, useAreaName));
                }
            }
        }

    }

    /**
     * 获取系列对应的数据列表，不存在时新建
     */
    private List<MapAreaNameValue> getSeries(Object series, VanChartMapChartData data) {
        // Fetching or creating the list means two series definitions that yield the same series
        // name append to one list in data; each grouping pass has its own key set, so rows
        // repeated across the two definitions are all kept.
        List<MapAreaNameValue> seriesValueList = data.getSeries(series);
        if (seriesValueList == null) {
            seriesValueList = new ArrayList<MapAreaNameValue>();
            data.addSeries(series, seriesValueList);
        }
        return seriesValueList;
    }

    /**
     * The outer element wraps the parent's output, then Attr, then the five coordinate and
     * end-area tags, which are written even when the field is null.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        //attr
        writer.startTAG("Attr").attr("useAreaName", useAreaName).end();
        //经度
        writer.startTAG("longitude");
        GeneralXMLTools.writeObject(writer, getLongitude());
        writer.end();

        //纬度
        writer.startTAG("latitude");
        GeneralXMLTools.writeObject(writer, getLatitude());
        writer.end();

        //终点经度
        writer.startTAG("endLongitude");
        GeneralXMLTools.writeObject(writer, getEndLongitude());
        writer.end();

        //终点纬度
        writer.startTAG("endLatitude");
        GeneralXMLTools.writeObject(writer, getEndLatitude());
        writer.end();

        //终点地区名
        writer.startTAG("endArea");
        GeneralXMLTools.writeObject(writer, getEndAreaName());
        writer.end();

        // With no series the DefinitionList tag is left out; readXML then never reaches
        // readDefinitionList, so a reused instance keeps any series it already had.
        if (seriesList.size() > 0) {
            writer.startTAG("DefinitionList");
            Iterator it = seriesList.iterator();

            while (it.hasNext()) {
                SeriesDefinition def = (SeriesDefinition) it.next();
                def.writeXML(writer);
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * 读取 XML
     *
     * @param reader XMLableReader
     */
    public void readXML(XMLableReader reader) {
        // The reader calls this once per node; the parent reads its own tags first, and then the
        // tag names here, which must match those in writeXML, choose a field.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (ComparatorUtils.equals(tag, "Attr")) {
                useAreaName = reader.getAttrAsBoolean("useAreaName", true);
            } else if (ComparatorUtils.equals(tag, "longitude")) {
                //经度
                setLongitude(getReadObject(reader));
            } else if (ComparatorUtils.equals(tag, "endLongitude")) {
                //终点经度
                setEndLongitude(getReadObject(reader));
            } else if (ComparatorUtils.equals(tag, "latitude")) {
                //纬度
                setLatitude(getReadObject(reader));
            } else if (ComparatorUtils.equals(tag, "endLatitude")) {
                //终点纬度
                setEndLatitude(getReadObject(reader));
            } else if (ComparatorUtils.equals(tag, "endArea")) {
                //终点地区名
                setEndAreaName(getReadObject(reader));
            } else if (tag.equals("DefinitionList")) {
                readDefinitionList(reader);
            }
        }
    }

    private void readDefinitionList(XMLableReader reader) {
        // Clearing first makes a read replace the series rather than append to ones added earlier.
        seriesList.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tag = reader.getTagName();
                    if (tag.equals("SeriesDefinition")) {
                        // Only SeriesDefinition children become series; any other child tag is
                        // ignored.
                        addSeriesValue((SeriesDefinition) reader.readXMLObject(new SeriesDefinition()));
                    }
                }
            }
        });
    }

    private Object getReadObject(XMLableReader reader) {
        // The one-slot array gives the anonymous reader a place to store its result; with no "O"
        // child the result is null, and with several the last one wins.
        final Object[] object = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if (ComparatorUtils.equals("O", reader.getTagName())) {
                        object[0] = GeneralXMLTools.readObject(reader);
                    }
                }
            }
        });
        return object[0];
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // The parent's clone is treated as a shallow copy; each field that implements FCloneable
        // is cloned into a new copy, and any other field is shared with the original.
        VanMapReportDefinition definition = (VanMapReportDefinition) super.clone();
        definition.setUseAreaName(this.isUseAreaName());
        if (this.getLongitude() instanceof FCloneable) {
            definition.setLongitude(((FCloneable) this.getLongitude()).clone());
        } else {
            definition.setLongitude(this.getLongitude());
        }
        if (this.getLatitude() instanceof FCloneable) {
            definition.setLatitude(((FCloneable) this.getLatitude()).clone());
        } else {
            definition.setLatitude(this.getLatitude());
        }

        if (this.getEndLongitude() instanceof FCloneable) {
            definition.setEndLongitude(((FCloneable) this.getEndLongitude()).clone());
        } else {
            definition.setEndLongitude(this.getEndLongitude());
        }
        if (this.getEndLatitude() instanceof FCloneable) {
            definition.setEndLatitude(((FCloneable) this.getEndLatitude()).clone());
        } else {
            definition.setEndLatitude(this.getEndLatitude());
        }
        if (this.getEndAreaName() instanceof FCloneable) {
            definition.setEndAreaName(((FCloneable) this.getEndAreaName()).clone());
        } else {
            definition.setEndAreaName(this.getEndAreaName());
        }
        // The new list gets a clone of each definition, so changes to the copy's series never
        // reach this object.
        List<SeriesDefinition> seriesList1 = new ArrayList<SeriesDefinition>();
        for (SeriesDefinition seriesDefinition : this.seriesList) {
            seriesList1.add((SeriesDefinition) seriesDefinition.clone());
        }
        definition.setSeriesList(seriesList1);
        return definition;
    }


    /**
     * 判断两个Definition是否相等
     *
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Equality needs the same type, parent equality, the same flag and equal coordinate and
        // end-area objects, then equal series lists compared in order.
        return !(obj instanceof VanMapReportDefinition) ? false : super.equals(obj) && ComparatorUtils.equals(((VanMapReportDefinition) obj).isUseAreaName(), this.isUseAreaName())
                && ComparatorUtils.equals(((VanMapReportDefinition) obj).getLongitude(), this.getLongitude()) && ComparatorUtils.equals(((VanMapReportDefinition) obj).getLatitude(), this.getLatitude())
                && ComparatorUtils.equals(((VanMapReportDefinition) obj).getEndAreaName(), this.getEndAreaName()) && ComparatorUtils.equals(((VanMapReportDefinition) obj).getEndLongitude(), this.getEndLongitude())
                && ComparatorUtils.equals(((VanMapReportDefinition) obj).getEndLatitude(), this.getEndLatitude())
                && ComparatorUtils.equals(((VanMapReportDefinition) obj).seriesList, this.seriesList);
    }

}
