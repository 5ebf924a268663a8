/*
 * Builds GIS map data from a data model. An address column gives the area keys, an optional column
 * gives display names, and each title column adds one named value per row to that row's area. Rows
 * with a null or blank address get no values. If a column read throws TableDataException, the
 * error is logged and an empty GisMapChartData is returned instead of null. The column names and
 * flags persist in an Attr child element.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

/**
 * GIS map data from a data set: an address (or "lng,lat") column, an optional name column and
 * one value column per title.
 */
public class GisMapTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "GisMapTableDefinition";

    /**
     * This holds the address column's name, saved as "address"; addressNameColumn holds the
     * display-name column, saved as "name".
     */
    private String addressName;
    private String addressNameColumn;
    /**
     * Each entry is both a column name and the title given to its values.
     */
    private String[] titleColumns = new String[0];
    private boolean isAddress = true;
    private boolean lngFirst = true;

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor processor) {
        GisMapChartData data = new GisMapChartData();
        try {
            Object[] addresses = StockTableDefinition.column(dataModel, addressName);
            Object[] names = StockTableDefinition.column(dataModel, addressNameColumn);
            HashMap<Object, MapAreaValue> values = new HashMap<Object, MapAreaValue>();
            HashMap<String, String> nameMap = new HashMap<String, String>();
            // Titles form the outer loop, so each area's values follow titleColumns order. With
            // titles [sales, cost] and address X on one row, area X gets sales and then cost.
            for (String title : titleColumns) {
                Object[] column = StockTableDefinition.column(dataModel, title);
                for (int row = 0; row < addresses.length; row++) {
                    if (addresses[row] == null || StringUtils.isEmpty(addresses[row].toString())) {
                        continue;
                    }
                    MapAreaValue area = values.get(addresses[row]);
                    if (area == null) {
                        area = new MapAreaValue();
                        values.put(addresses[row], area);
                    }
                    // Numeric cells are used as is; other cells go through parse.
                    double value = column[row] instanceof Number ? ((Number) column[row]).doubleValue() : parse(column[row]);
                    area.addTitleValue(new MapTitleValue(title, value));
                }
            }
            // Names are filled in a second pass over all rows, and a later row with the same
            // address overwrites the earlier name.
            for (int row = 0; row < addresses.length; row++) {
                if (addresses[row] != null && names[row] != null) {
                    nameMap.put(addresses[row].toString(), names[row].toString());
                }
            }
            data.addGisMapData(values, nameMap, isAddress, lngFirst);
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return data;
    }

    /**
     * Null or text that is not a number both become 0.
     */
    private static double parse(Object value) {
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("isAddress", isAddress).attr("lngFirst", lngFirst);
        writer.attr("address", addressName);
        writer.attr("name", addressNameColumn);
        // Titles are stored as one comma-joined string, and readXML splits it on commas again.
        writer.attr("titles", StringUtils.join(",", titleColumns));
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            isAddress = reader.getAttrAsBoolean("isAddress", true);
            lngFirst = reader.getAttrAsBoolean("lngFirst", true);
            addressName = reader.getAttrAsString("address", null);
            addressNameColumn = reader.getAttrAsString("name", null);
            String titles = reader.getAttrAsString("titles", "");
            // A missing or empty attribute gives no title columns, so createChartData adds no
            // values.
            titleColumns = StringUtils.isEmpty(titles) ? new String[0] : titles.split(",");
        }
    }
}
