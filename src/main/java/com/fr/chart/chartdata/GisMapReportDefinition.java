/*
 * Builds GIS map data from report cells or formulas. It evaluates the address, name and value
 * definitions into lists and pairs their entries by index. Each non-blank address collects one
 * MapTitleValue per occurrence under a single shared title, and it gets a display name when one is
 * present. The result, with the address and longitude-order flags, goes to a GisMapChartData. The
 * definitions and flags persist as attributes of an Attr child element.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * GIS map data from cells or formulas: the addresses (or "lng,lat" texts), optional names, and
 * one title with its values.
 */
public class GisMapReportDefinition extends ReportDataDefinition {

    /**
     * The tag as saved templates spell it, and as DefinitionXmlHelper reads it.
     */
    public static final String XML_TAG = "GisMapReportDefiniton";

    /**
     * Each is a value or formula evaluated through calculateChartDataDefinition; after readXML
     * they hold strings.
     */
    private Object address;
    private Object addressName;
    private Object title;
    private Object value;
    private boolean isAddress = true;
    private boolean lngFirst = true;

    @Override
    public ChartData createChartData(Calculator calculator) {
        ArrayList addresses = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        // Addresses drive the loop below; names and values are matched by position and may be
        // shorter.
        dealFArrayInList(addresses, calculateChartDataDefinition(address, calculator), calculator);
        dealFArrayInList(names, calculateChartDataDefinition(addressName, calculator), calculator);
        dealFArrayInList(values, calculateChartDataDefinition(value, calculator), calculator);
        // The one title text labels every value, on every address.
        String titleText = title == null ? StringUtils.EMPTY : title.toString();
        HashMap<Object, MapAreaValue> areaValues = new HashMap<Object, MapAreaValue>();
        HashMap<String, String> nameMap = new HashMap<String, String>();
        for (int i = 0; i < addresses.size(); i++) {
            Object key = addresses.get(i);
            // Null or blank addresses are skipped, along with the name and value at the same
            // index.
            if (key == null || StringUtils.isEmpty(key.toString())) {
                continue;
            }
            // A repeated address reuses its area, so it gets several values under the same title.
            // For addresses X, Y, X, area X holds two MapTitleValues.
            MapAreaValue area = areaValues.get(key);
            if (area == null) {
                area = new MapAreaValue();
                areaValues.put(key, area);
            }
            Object v = i < values.size() ? values.get(i) : null;
            double d;
            try {
                // Numbers are used directly and anything else is parsed from its text: "12.5"
                // gives 12.5, while a missing value becomes the text "null", fails to parse and
                // gives 0, as does "abc".
                d = v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
            } catch (NumberFormatException e) {
                d = 0;
            }
            area.addTitleValue(new MapTitleValue(titleText, d));
            // When an address repeats, the later non-null name overwrites the earlier one.
            if (i < names.size() && names.get(i) != null) {
                nameMap.put(key.toString(), names.get(i).toString());
            }
        }
        GisMapChartData data = new GisMapChartData();
        // The flags pass through unchanged to tell the chart data whether keys are addresses and
        // how coordinates are ordered.
        data.addGisMapData(areaValues, nameMap, isAddress, lngFirst);
        return data;
    }

    /**
     * Cell values come from the calculator (the formulas reach the cells), as in createChartData.
     */
    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key) {
        return createChartData(calculator);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("isAddress", isAddress).attr("lngFirst", lngFirst);
        // Objects.toString turns null into a null attribute, and any other definition into its
        // text form.
        writer.attr("address", Objects.toString(address, null));
        writer.attr("addressName", Objects.toString(addressName, null));
        writer.attr("title", Objects.toString(title, null));
        writer.attr("value", Objects.toString(value, null));
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Missing flags default to true, matching the field initialisers.
            isAddress = reader.getAttrAsBoolean("isAddress", true);
            lngFirst = reader.getAttrAsBoolean("lngFirst", true);
            address = reader.getAttrAsString("address", null);
            addressName = reader.getAttrAsString("addressName", null);
            title = reader.getAttrAsString("title", null);
            value = reader.getAttrAsString("value", null);
        }
    }
}
