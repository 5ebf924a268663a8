/*
 * Turns a data set into string rows for VanChartMultiPieChartData by looking up each level column
 * and the value column by name and reading them row by row, and keeps the column names and the
 * data function through XML, cloning and equality. Each row becomes the cell texts of the level
 * columns followed by the text of the value column. A missing data function is replaced by
 * NoneFunction when the chart data is built.
 */
package com.fr.plugin.chart.multilayer.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-level pie data from a data set: one column per level (outermost first) and the value
 * column (the fields of the multi-level pie's column collection). Each row is the path of a leaf
 * and its value; the values of rows with the same path are summarised by the data function (the
 * first value is kept without one, as on cells). The tree is named after seriesName.
 */
public class MultiPieValueDefinition extends TableDataDefinition {

    public static final String XML_TAG = "MultiPieValueDefinition";

    private String seriesName;
    private List<String> levels = new ArrayList<String>();
    private String value;
    private DataFunction dataFunction;

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor processor) {
        // Starts empty, so an exception thrown during the column lookups still gives a chart with
        // no rows rather than a null table.
        String[][] rows = new String[0][];
        try {
            int[] levelIndexes = new int[levels.size()];
            for (int l = 0; l < levelIndexes.length; l++) {
                // Column indexes are resolved once before the row loop, so each name is looked up
                // only once, however many rows there are.
                levelIndexes[l] = DataCoreUtils.getColumnIndexByName(dataModel, levels.get(l));
            }
            int valueIndex = DataCoreUtils.getColumnIndexByName(dataModel, value);
            rows = new String[dataModel.getRowCount()][];
            for (int row = 0; row < rows.length; row++) {
                // With levels Region and City and value Sales, a row A, A1, 120 becomes {"A",
                // "A1", "120"}.
                String[] path = new String[levelIndexes.length + 1];
                for (int l = 0; l < levelIndexes.length; l++) {
                    path[l] = text(dataModel, row, levelIndexes[l]);
                }
                path[levelIndexes.length] = text(dataModel, row, valueIndex);
                rows[row] = path;
            }
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return new VanChartMultiPieChartData(seriesName, rows, dataFunction == null ? new NoneFunction() : dataFunction);
    }

    private static String text(DataModel dataModel, int row, int column) throws TableDataException {
        // An index of -1 gives a null cell without reading the model; any other cell is read and
        // converted with toString, and a null cell stays null.
        Object cell = column == -1 ? null : dataModel.getValueAt(row, column);
        return cell == null ? null : cell.toString();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The function is stored by its class name only, and only when one is set.
        writer.startTAG("Attr").attr("seriesName", seriesName).attr("value", value);
        if (dataFunction != null) {
            writer.attr("function", dataFunction.getClass().getName());
        }
        writer.end();
        writer.startTAG("Levels");
        for (String level : levels) {
            writer.startTAG("Level").attr("name", level).end();
        }
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            seriesName = reader.getAttrAsString("seriesName", null);
            value = reader.getAttrAsString("value", null);
            try {
                // A failure to read the function is logged and leaves dataFunction as it was,
                // while the series name and value read above still apply.
                dataFunction = DataCoreXmlUtils.readXMLDataFunction(reader);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else if ("Levels".equals(tagName)) {
            // Reading replaces the levels rather than adding to them.
            levels.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Each Level tag adds its name attribute, null when absent, in file order.
                    if (reader.isChildNode() && "Level".equals(reader.getTagName())) {
                        levels.add(reader.getAttrAsString("name", null));
                    }
                }
            });
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The function keeps running state while it adds values, so each copy gets its own.
        MultiPieValueDefinition cloned = (MultiPieValueDefinition) super.clone();
        // A new list is enough for the levels because its String entries cannot change.
        cloned.levels = new ArrayList<String>(levels);
        if (dataFunction != null) {
            cloned.dataFunction = (DataFunction) dataFunction.clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // The data function takes part in equality, so two definitions on the same columns with
        // different functions are not equal.
        return obj instanceof MultiPieValueDefinition
                && ComparatorUtils.equals(((MultiPieValueDefinition) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((MultiPieValueDefinition) obj).levels, levels)
                && ComparatorUtils.equals(((MultiPieValueDefinition) obj).value, value)
                && ComparatorUtils.equals(((MultiPieValueDefinition) obj).dataFunction, dataFunction)
                && super.equals(obj);
    }
}
