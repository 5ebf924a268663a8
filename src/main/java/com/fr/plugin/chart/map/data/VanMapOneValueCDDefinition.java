/*
 * Turns table rows into map chart data whose series come from the distinct values of one series
 * column rather than from several value columns. initAllData walks the rows once and files each
 * row under its series value in a DataStorageStructure, keyed by MapDataHelper from the area-name,
 * start and end coordinate cells. createChartData then runs each group of raw values through the
 * data function from getDataFunction and writes the result into that key's MapAreaNameValue. The
 * coordinate column names and the useAreaName flag are plain state that is persisted in an attr
 * element, copied by clone and compared by equals.
 */
package com.fr.plugin.chart.map.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VanMapOneValueCDDefinition extends OneValueCDDefinition implements VanMapTableDefinitionProvider {

    public final static String XML_TAG = "VanMapOneValueCDDefinition";
    /**
     * Passed unchanged to each MapAreaNameValue built from a row. Unlike the multi-column
     * definition, this class does not return empty data when the category name is null.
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
    public String getEndAreaName() {
        return endAreaName;
    }

    @Override
    public void setEndAreaName(String endAreaName) {
        this.endAreaName = endAreaName;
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

        try {

            // Any index of -1 among the category and coordinate columns makes
            // getObjectFromResultSet yield null for that cell in every row.
            int seriesIndex = DataCoreUtils.getColumnIndexByName(dataModel, getSeriesColumnName());
            int valueIndex = DataCoreUtils.getColumnIndexByName(dataModel, getValueColumnName());

            int categoryIndex = DataCoreUtils.getColumnIndexByName(dataModel, getCategoryName());

            int longitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getLongitude());
            int latitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getLatitude());
            int endAreaNameIndex = DataCoreUtils.getColumnIndexByName(dataModel, getEndAreaName());
            int endLongitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getEndLongitude());
            int endLatitudeIndex = DataCoreUtils.getColumnIndexByName(dataModel, getEndLatitude());

            // The linked map keeps series in the order of their first row; e.g. series cells B, A,
            // B give series B then A.
            Map<Object, DataStorageStructure> allValueListMap = new LinkedHashMap<Object, DataStorageStructure>();

            initAllData(dataModel, allValueListMap, seriesIndex, valueIndex, categoryIndex, longitudeIndex, latitudeIndex, endAreaNameIndex, endLongitudeIndex, endLatitudeIndex);

            for (Object seriesValue : allValueListMap.keySet()) {
                // When a series with this value is already registered, its list is reused and the
                // new entries are appended to it.
                List<MapAreaNameValue> valueList = mapChartData.getSeries(seriesValue);
                if (valueList == null) {
                    valueList = new ArrayList();
                    mapChartData.addSeries(seriesValue, valueList);
                }
                DataStorageStructure storage = allValueListMap.get(seriesValue);

                DataFunction dataFunction = getDataFunction();
                // keys is a hash set, so within one series the entries come out in the set's
                // iteration order, not in row order.
                for (Object key : storage.keys) {
                    List list = storage.valueListMap.get(key);
                    if (list != null) {
                        // All raw values of the group go into the function, and its result
                        // replaces the value of the key's area entry; e.g. with an averaging
                        // function, values 2 and 4 under one key give 3.
                        for (Object value : list) {
                            dataFunction.addData(value);
                        }
                    }
                    MapAreaNameValue nameValue = storage.map.get(key);
                    if (nameValue != null) {
                        nameValue.setValue(dataFunction.getResult());
                        valueList.add(nameValue);
                    }
                    // Resetting after each key makes the next group start from an empty function.
                    dataFunction.reset();
                }

            }
        } catch (TableDataException e) {
            // A table exception is logged and the partly filled chart data is still returned.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return mapChartData;
    }

    /**
     * For each series value, collects the raw values per key, the set of keys and one
     * MapAreaNameValue per key. Values are stored as read, with no conversion of empty strings.
     */
    private void initAllData(DataModel dataModel, Map<Object, DataStorageStructure> allValueListMap,
                             int seriesIndex,
                             int valueIndex, int categoryIndex,
                             int longitudeIndex, int latitudeIndex, int endAreaNameIndex, int endLongitudeIndex, int endLatitudeIndex) throws TableDataException {
        int rowCount = dataModel.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            Object tempSeriesValue = dataModel.getValueAt(row, seriesIndex);
            // Rows with a null series cell are dropped entirely and count toward no series or
            // group.
            if (tempSeriesValue != null) {
                DataStorageStructure storage = allValueListMap.get(tempSeriesValue);
                if (storage == null) {
                    storage = new DataStorageStructure();
                    allValueListMap.put(tempSeriesValue, storage);
                }

                Object columnNameValue = getObjectFromResultSet(dataModel, row, categoryIndex);
                Object columnLongitudeValue = getObjectFromResultSet(dataModel, row, longitudeIndex);
                Object columnLatitudeValue = getObjectFromResultSet(dataModel, row, latitudeIndex);
                Object columnEndNameValue = getObjectFromResultSet(dataModel, row, endAreaNameIndex);
                Object columnEndLongitudeValue = getObjectFromResultSet(dataModel, row, endLongitudeIndex);
                Object columnEndLatitudeValue = getObjectFromResultSet(dataModel, row, endLatitudeIndex);
                String key = MapDataHelper.getMapDataKey(columnNameValue, columnLongitudeValue, columnLatitudeValue,
                        columnEndNameValue, columnEndLongitudeValue, columnEndLatitudeValue);
                storage.keys.add(key);
                List valueList = storage.valueListMap.get(key);
                if (valueList == null) {
                    valueList = new ArrayList();
                    storage.valueListMap.put(key, valueList);
                }
                Object value = dataModel.getValueAt(row, valueIndex);
                valueList.add(value);
                MapAreaNameValue areaNameValue = new MapAreaNameValue(columnNameValue,
                        columnLongitudeValue, columnLatitudeValue, columnEndNameValue, columnEndLongitudeValue, columnEndLatitudeValue, value, useAreaName);
                // A later row with the same series and key replaces this area value, so the entry
                // keeps the area and coordinate cells of the last such row.
                storage.map.put(key, areaNameValue);
            }
        }
    }

    /**
     * Returns null without reading the model when either index is -1; the row loop starts at 0, so
     * here only the column index can be -1.
     */
    private Object getObjectFromResultSet(DataModel resultSet, int row, int columnIndex) throws TableDataException {
        return row == -1 || columnIndex == -1 ? null : resultSet.getValueAt(row, columnIndex);
    }


    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The attr element follows the superclass content, and readXML looks for it among the
        // child nodes by that tag name.
        writer.startTAG("attr").attr("longitude", longitude).attr("latitude", latitude)
                .attr("endLongitude", endLongitude).attr("endLatitude", endLatitude).attr("useAreaName", useAreaName)
                .attr("endAreaName", endAreaName).end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Each child node is first handed to the superclass reader through an anonymous readable,
        // and if its tag is attr the map attributes are then read from it. Absent string
        // attributes become empty strings and a missing useAreaName becomes true.
        if (reader.isChildNode()) {
            reader.readXMLObject(new XMLReadable() {

                @Override
                public void readXML(XMLableReader reader) {
                    VanMapOneValueCDDefinition.super.readXML(reader);
                }

            });
            if (reader.getTagName().equals("attr")) {
                setLongitude(reader.getAttrAsString("longitude", ""));
                setLatitude(reader.getAttrAsString("latitude", ""));
                setEndLongitude(reader.getAttrAsString("endLongitude", ""));
                setEndLatitude(reader.getAttrAsString("endLatitude", ""));
                setUseAreaName(reader.getAttrAsBoolean("useAreaName", true));
                setEndAreaName(reader.getAttrAsString("endAreaName", ""));
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The superclass clone supplies the base state, then the six map fields are copied over
        // through the setters.
        VanMapOneValueCDDefinition definition = (VanMapOneValueCDDefinition) super.clone();
        definition.setLongitude(getLongitude());
        definition.setLatitude(getLatitude());
        definition.setUseAreaName(isUseAreaName());
        definition.setEndAreaName(getEndAreaName());

        definition.setEndLongitude(getEndLongitude());
        definition.setEndLatitude(getEndLatitude());

        return definition;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the other object is of this type, the superclass state matches and the
        // flag and all five column names match.
        return (obj instanceof VanMapOneValueCDDefinition)
                && super.equals(obj)
                && ComparatorUtils.equals(((VanMapOneValueCDDefinition) obj).isUseAreaName(), this.isUseAreaName())
                && ComparatorUtils.equals(((VanMapOneValueCDDefinition) obj).getLongitude(), this.getLongitude())
                && ComparatorUtils.equals(((VanMapOneValueCDDefinition) obj).getLatitude(), this.getLatitude())
                && ComparatorUtils.equals(((VanMapOneValueCDDefinition) obj).getEndAreaName(), this.getEndAreaName())
                && ComparatorUtils.equals(((VanMapOneValueCDDefinition) obj).getEndLongitude(), this.getEndLongitude())
                && ComparatorUtils.equals(((VanMapOneValueCDDefinition) obj).getEndLatitude(), this.getEndLatitude());
    }

    /**
     * Holds one series: valueListMap collects the raw values for each key, map holds the area
     * value to emit for each key, and keys lists the keys to visit.
     */
    private class DataStorageStructure {
        private Map<Object, List> valueListMap = new HashMap<Object, List>();
        private Map<Object, MapAreaNameValue> map = new HashMap<Object, MapAreaNameValue>();
        private Set<String> keys = new HashSet<String>();

    }
}
