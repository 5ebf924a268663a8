/*
 * Turns a table data model into map chart data keyed by area name, with one title/value pair per
 * configured series for each area row. createChartData hands off to createMapDataWithLayerIndex,
 * which reads the column named by areaName and, for each row with a non-empty area value, looks up
 * each SeriesDefinition's value column in that same row. The series list is shared state:
 * addTitleValue and readXML fill it, and chart building, JSON config, equality and XML writing
 * read it. readXML also accepts a "SeriesDefinition" child, turning it into an area name plus one
 * series renamed to a localized text.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * ChartData definition of single layer table define.
 */
public class MapSingleLayerTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "MapSingleLayerTableDefinition";
    private static final long serialVersionUID = -8537307090949351871L;
    private String areaName;
    /**
     * Holds SeriesDefinition elements only; every read casts to SeriesDefinition, so any other
     * element type would fail with a ClassCastException.
     */
    private ArrayList list = new ArrayList();


    public MapSingleLayerTableDefinition() {

    }

    @Override
    public ChartData createChartData(DataModel dm, DataProcessor model) {
        MapChartData mapChartData = new MapChartData();
        // The result is filled in place; with no area name or no series it comes back holding no
        // map data.
        createMapDataWithLayerIndex(mapChartData, dm);
        return mapChartData;
    }

    public void createMapDataWithLayerIndex(MapChartData mapChartData, DataModel dm) {
        int size = list.size();
        // Both an area column name and at least one series are required, otherwise mapChartData is
        // left untouched.
        if (StringUtils.isNotEmpty(this.getAreaName()) && size > 0) {
            try {
                int rcount = dm.getRowCount();
                int column = DataCoreUtils.getColumnIndexByName(dm, this.getAreaName());
                // A missing area column ends the method quietly, adding no areas and logging
                // nothing.
                if (column == -1) {
                    return;
                }
                for (int i = 0; i < rcount; i++) {
                    Object areaVal = dm.getValueAt(i, column);
                    // Rows whose area value is null or renders as an empty string are skipped
                    // entirely.
                    if (areaVal != null && StringUtils.isNotEmpty(Utils.objectToString(areaVal))) {
                        MapAreaValue mapAreaValue = new MapAreaValue();
                        // The area entry is registered before its title values exist; the series
                        // loop below fills this same MapAreaValue object.
                        mapChartData.addMapData(Utils.objectToString(areaVal), mapAreaValue);
                        for (int j = 0; j < size; j++) {
                            SeriesDefinition sd = (SeriesDefinition) list.get(j);
                            if (sd != null && sd.getValue() != null) {
                                String name = Utils.objectToString(sd.getSeriesName());
                                // Each series names a column through its value; the index is
                                // resolved again for every row, and a series whose column is
                                // absent adds nothing for that area.
                                int index = DataCoreUtils.getColumnIndexByName(dm, Utils.objectToString(sd.getValue()));
                                if (index != -1) {
                                    Number value = Utils.objectToNumber(dm.getValueAt(i, index), false);
                                    // The stored pair is the series name with the cell converted
                                    // to a number and kept as a double, so a row with two usable
                                    // series yields two MapTitleValue entries for that area.
                                    mapAreaValue.addTitleValue(new MapTitleValue(name, value.doubleValue()));
                                }
                            }
                        }
                    }
                }
            } catch (TableDataException e) {
                // One TableDataException stops the whole scan; areas added before it stay in
                // mapChartData, and only a fixed message is logged.
                FineLoggerFactory.getLogger().error("Some error In Map Table Data");
            }
        }
    }

    @Override
    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = super.createDataConfig();
        jo.put("areaName", areaName);
        if (list != null) {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < this.list.size(); i++) {
                // Series are serialized in list order under "titleValues" through their own
                // toJSONObject.
                ja.put(((SeriesDefinition) list.get(i)).toJSONObject());
            }
            jo.put("titleValues", ja);
        }
        return jo;
    }

    @Override
    public String getDataDefinitionType() {
        return "MapSingleLayerDefinition";
    }


    /**
     * Set area name.
     *
     * @param areaName the area name
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * Return area name.
     *
     * @return the area name.
     */
    public String getAreaName() {
        return this.areaName;
    }


    /**
     * Add title value
     *
     * @param sd title value
     */
    public void addTitleValue(SeriesDefinition sd) {
        list.add(sd);
    }

    /**
     * Clear title value
     */
    public void clearTitleValue() {
        list.clear();
    }

    public int getTitleValueSize() {
        return list.size();
    }

    public SeriesDefinition getTitleValueWithIndex(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < list.size()) {
            return (SeriesDefinition) list.get(index);
        }
        return null;
    }

    /**
     * list of Series Definition
     *
     * @return the series definitions
     */
    public ArrayList getSeriesDefinitionList() {
        // Returns the live list, so changes made by the caller change this definition.
        return list;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when area name, series list and the superclass state all match.
        return o instanceof MapSingleLayerTableDefinition && ComparatorUtils.equals(((MapSingleLayerTableDefinition) o).areaName, areaName) &&
                ComparatorUtils.equals(list, ((MapSingleLayerTableDefinition) o).getSeriesDefinitionList()) &&
                super.equals(o);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The AreaName element is always written, even when the area name is unset.
        writer.startTAG("AreaName").attr("areaName", this.getAreaName()).end();
        int titleSize = list.size();
        if (titleSize > 0) {
            for (int i = 0; i < titleSize; i++) {
                // Each series gets its own DefinitionList wrapper, which readXML reads back one
                // series at a time, appending in document order.
                writer.startTAG("DefinitionList");
                ((SeriesDefinition) list.get(i)).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Called once per child node; the superclass handles its own children first.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals("AreaName", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // A missing attribute gives an empty string, which later makes
                        // createMapDataWithLayerIndex do nothing.
                        String areaName = reader.getAttrAsString("areaName", StringUtils.EMPTY);
                        MapSingleLayerTableDefinition.this.setAreaName(areaName);
                    }
                });
            } else if (ComparatorUtils.equals("DefinitionList", tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition sd = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerTableDefinition.this.addTitleValue(sd);
                    }
                });
            }  else if (ComparatorUtils.equals("SeriesDefinition", tagName)) {
                // A bare SeriesDefinition child: its series name becomes the area column name and
                // the series is renamed to the localized text before being appended; the list is
                // not cleared first, so reading into a populated instance adds to it.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition sd = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
                        MapSingleLayerTableDefinition.this.setAreaName(Utils.objectToString(sd.getSeriesName()));
                        sd.setSeriesName(Inter.getLocText("Fine-Engine_Chart_Use_Value"));
                        MapSingleLayerTableDefinition.this.addTitleValue(sd);
                    }
                });
            }
        }
    }

}
