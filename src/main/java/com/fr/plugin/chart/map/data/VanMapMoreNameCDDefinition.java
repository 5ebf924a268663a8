/*
 * Turns table rows into map chart data in which each configured value column becomes one series.
 * createChartData looks up the area-name, start and end coordinate columns. Then, for every value
 * column, initSingleSeriesData groups the rows by a key that MapDataHelper builds from those six
 * cells. calculateSingleChartData folds each group through that column's summary function into one
 * MapAreaNameValue. The column names and the useAreaName flag are plain state that the accessors
 * set, writeXML and readXML persist in an attr element, clone copies and equals compares.
 */
package com.fr.plugin.chart.map.data;

import com.fr.base.TableData;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Primitive;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VanMapMoreNameCDDefinition extends MoreNameCDDefinition implements VanMapTableDefinitionProvider {
    public static final String XM_TAG = "VanMapMoreNameCDDefinition";
    /**
     * When true, a null category name makes createChartData return empty data. The flag is also
     * passed to every MapAreaNameValue built from a row.
     */
    private boolean useAreaName = true;
    private String longitude;
    private String latitude;
    private String endLongitude;
    private String endLatitude;
    private String endAreaName;

    @Override
    public boolean isUseAreaName() {
        return useAreaName;
    }

    @Override
    public void setUseAreaName(boolean useAreaName) {
        this.useAreaName = useAreaName;
    }

    @Override
    public void setEndAreaName(String endAreaName) {
        this.endAreaName = endAreaName;
    }

    @Override
    public String getEndAreaName() {
        return endAreaName;
    }

    @Override
    public String getEndLongitude() {
        return endLongitude;
    }

    @Override
    public void setEndLongitude(String endLongitude) {
        this.endLongitude = endLongitude;
    }

    @Override
    public String getEndLatitude() {
        return endLatitude;
    }

    @Override
    public void setEndLatitude(String endLatitude) {
        this.endLatitude = endLatitude;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor dataProcessor) {
        VanChartMapChartData mapChartData = new VanChartMapChartData();
        // With area names in use the category column is required, so a null name yields a chart
        // data object with no series instead of a scan of the rows.
        if (useAreaName && getCategoryName() == null) {
            return mapChartData;
        }
        try {
            // Any of these indexes equal to -1 makes getObjectFromResultSet return null for that
            // cell in every row, so the column just adds null to the key and to the area value.
            int categoryNameIndex = DataCoreUtils.getColumnIndexByName(dataModel, getCategoryName());
            int longitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getLongitude());
            int latitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getLatitude());
            int endAreaNameIndex = DataCoreUtils.getColumnIndexByName(dataModel, getEndAreaName());
            int endLongitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getEndLongitude());
            int endLatitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getEndLatitude());
            // The int array holds the data-model indexes of the value columns and the string array
            // their series names. They are paired by position and the loop stops at the shorter
            // length, so extra entries on either side are ignored; e.g. three value columns with
            // two names give two series.
            int[] valueIndexArray = createSeriesNameArray(dataModel);
            String[] seriesNameArray = createSeriesNamesArray();
            int seriesLen = Math.min(seriesNameArray.length, valueIndexArray.length);
            for (int seriesIndex = 0; seriesIndex < seriesLen; seriesIndex++) {
                // The maps and key set are rebuilt for each series so groups from one value column
                // never mix with another's, and the linked set keeps keys in the order of their
                // first row.
                Map<Object, List> valueListMap = new HashMap<Object, List>();
                Map<Object, MapAreaNameValue> areaValueMap = new HashMap<Object, MapAreaNameValue>();
                LinkedHashSet<String> keySet = new LinkedHashSet<String>();
                initSingleSeriesData(dataModel, valueIndexArray[seriesIndex], categoryNameIndex, longitudeIndex,
                        latitudeIndex, endAreaNameIndex, endLongitudeIndex, endLatitudeIndex,
                        keySet, valueListMap, areaValueMap);
                calculateSingleChartData(seriesNameArray, seriesIndex, mapChartData, keySet, valueListMap, areaValueMap);
            }
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return mapChartData;
    }

    /**
     * For each key in first-seen order, feeds every value collected for it into the summary
     * function of the column at the same index, stores the result in the key's area value and
     * appends that to the series list. For example, with a summing function, rows keyed A with
     * values 3 and 5 give one entry for A with value 8.
     */
    private void calculateSingleChartData(String[] seriesNameArray, int seriesIndex, VanChartMapChartData mapChartData,
                                          Set<String> keySet, Map<Object, List> valueListMap, Map<Object, MapAreaNameValue> areaValueMap) {
        String seriesName = seriesNameArray[seriesIndex];
        // Series that share a name reuse the list already registered, so their entries end up
        // appended to one series.
        List<MapAreaNameValue> valueList = mapChartData.getSeries(seriesName);
        if (valueList == null) {
            valueList = new ArrayList<MapAreaNameValue>();
            mapChartData.addSeries(seriesName, valueList);
        }
        DataFunction dataFunction = getChartSummaryColumn()[seriesIndex].getFunction();
        for (Object key : keySet) {
            List list = valueListMap.get(key);
            if (list != null) {
                for (Object value : list) {
                    dataFunction.addData(value);
                }
            }
            MapAreaNameValue nameValue = areaValueMap.get(key);
            if (nameValue != null) {
                nameValue.setValue(dataFunction.getResult());
                valueList.add(nameValue);
            }
            // Resetting after every key keeps one group's values out of the next group's result.
            dataFunction.reset();
        }

    }

    /**
     * Scans every row once for a single value column. Each row's value is appended to the list for
     * the row's key, and a new MapAreaNameValue replaces any earlier one under that key, so a key
     * repeated over rows keeps the area and coordinate cells of its last row.
     */
    private void initSingleSeriesData(DataModel dataModel, int valueIndex, int categoryNameIndex, int longitudeIndex,
                                      int latitudeIndex, int endAreaNameIndex, int endLongitudeIndex, int endLatitudeIndex,
                                      Set<String> keySet, Map<Object, List> valueListMap, Map<Object, MapAreaNameValue> areaValueMap) throws TableDataException {
        int rowCount = dataModel.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            Object columnNameValue = getObjectFromResultSet(dataModel, row, categoryNameIndex);
            Object columnLongitudeValue = getObjectFromResultSet(dataModel, row, longitudeIndex);
            Object columnLatitudeValue = getObjectFromResultSet(dataModel, row, latitudeIndex);
            Object columnEndNameValue = getObjectFromResultSet(dataModel, row, endAreaNameIndex);
            Object columnEndLongitudeValue = getObjectFromResultSet(dataModel, row, endLongitudeIndex);
            Object columnEndLatitudeValue = getObjectFromResultSet(dataModel, row, endLatitudeIndex);
            String keyName = MapDataHelper.getMapDataKey(columnNameValue, columnLongitudeValue, columnLatitudeValue,
                    columnEndNameValue, columnEndLongitudeValue, columnEndLatitudeValue);
            keySet.add(keyName);
            List valueList = valueListMap.get(keyName);
            if (valueList == null) {
                valueList = new ArrayList();
                valueListMap.put(keyName, valueList);
            }
            Object value = dataModel.getValueAt(row, valueIndex);
            // In embedded table data, reached directly or through one named wrapper, an empty
            // string value is replaced with Primitive.NULL before it reaches the summary function
            // and the area value. Other table data keeps the empty string.
            if (ComparatorUtils.equals(value, "") && isEmbeddTableData(getTableData())) {
                value = Primitive.NULL;
            }
            valueList.add(value);

            areaValueMap.put(keyName, new MapAreaNameValue(columnNameValue, columnLongitudeValue, columnLatitudeValue, columnEndNameValue, columnEndLongitudeValue, columnEndLatitudeValue, value, useAreaName));
        }
    }

    /**
     * Returns null without reading the model when either index is -1; the row loop starts at 0, so
     * here only the column index can be -1.
     */
    private Object getObjectFromResultSet(DataModel resultSet, int row, int columnIndex) throws TableDataException {
        return row == -1 || columnIndex == -1 ? null : resultSet.getValueAt(row, columnIndex);
    }

    /**
     * 是否是内置表数据
     *
     * @param tableData 数据
     * @return 是否是内置表
     */
    private boolean isEmbeddTableData(TableData tableData) {
        // Unwraps one level of named table data, so a named reference to an embedded table counts
        // as embedded.
        if (tableData instanceof NameTableData) {
            return ((NameTableData) tableData).getTableData() instanceof EmbeddedTableData;
        }
        return tableData instanceof EmbeddedTableData;
    }


    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The attr element follows the superclass content, and readXML picks it up as a child node
        // with that tag name.
        writer.startTAG("attr").attr("longitude", longitude).attr("latitude", latitude)
                .attr("endLongitude", endLongitude).attr("endLatitude", endLatitude).attr("useAreaName", useAreaName)
                .attr("endAreaName", endAreaName).end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Only an attr child is read here. Missing string attributes come back as empty strings
        // rather than null, and a missing useAreaName comes back as true.
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals(reader.getTagName(), "attr")) {
                this.setLongitude(reader.getAttrAsString("longitude", ""));
                this.setLatitude(reader.getAttrAsString("latitude", ""));
                this.setEndLongitude(reader.getAttrAsString("endLongitude", ""));
                this.setEndLatitude(reader.getAttrAsString("endLatitude", ""));
                this.setUseAreaName(reader.getAttrAsBoolean("useAreaName", true));
                this.setEndAreaName(reader.getAttrAsString("endAreaName", ""));
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The superclass clone supplies the base state, then the six map fields are copied over
        // through the setters.
        VanMapMoreNameCDDefinition que = (VanMapMoreNameCDDefinition) super.clone();
        que.setLongitude(getLongitude());
        que.setLatitude(getLatitude());
        que.setUseAreaName(isUseAreaName());
        que.setEndAreaName(getEndAreaName());
        que.setEndLatitude(getEndLatitude());
        que.setEndLongitude(getEndLongitude());
        return que;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the other object is of this type, the superclass state matches and the
        // flag and all five column names match.
        return (obj instanceof VanMapMoreNameCDDefinition)
                && super.equals(obj)
                && ComparatorUtils.equals(((VanMapMoreNameCDDefinition) obj).isUseAreaName(), this.isUseAreaName())
                && ComparatorUtils.equals(((VanMapMoreNameCDDefinition) obj).getLongitude(), this.getLongitude())
                && ComparatorUtils.equals(((VanMapMoreNameCDDefinition) obj).getLatitude(), this.getLatitude())
                && ComparatorUtils.equals(((VanMapMoreNameCDDefinition) obj).getEndAreaName(), this.getEndAreaName())
                && ComparatorUtils.equals(((VanMapMoreNameCDDefinition) obj).getEndLatitude(), this.getEndLatitude())
                && ComparatorUtils.equals(((VanMapMoreNameCDDefinition) obj).getEndLongitude(), this.getEndLongitude());
    }
}
