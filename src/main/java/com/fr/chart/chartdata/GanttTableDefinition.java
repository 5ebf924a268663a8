/*
 * Builds Gantt chart data from a data model by reading seven named columns and grouping rows by
 * the step column, in order of first appearance. For each distinct step it collects plan start,
 * plan end, real start, real end and progress values. It passes the five per-step lists and the
 * item id column to GanttChartData. The column names are persisted in an Attr child element. A
 * TableDataException while reading columns is logged and gives null.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Gantt chart data from a data set: one row a task (step column) with plan start/end, real
 * start/end, progress and item id columns; the rows of one step form that step's tasks.
 */
public class GanttTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "GanttTableDefinition";

    /**
     * These fields hold column names in the data model, not values; readXML sets each to null when
     * its attribute is missing.
     */
    private String step;
    private String planStart;
    private String planEnd;
    private String realStart;
    private String realEnd;
    private String progress;
    private String itemID;

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor processor) {
        try {
            Object[] steps = StockTableDefinition.column(dataModel, step);
            // The order here fixes the meaning of index 0 to 4, which must match the argument
            // order of the GanttChartData constructor below.
            Object[][] columns = {StockTableDefinition.column(dataModel, planStart), StockTableDefinition.column(dataModel, planEnd),
                    StockTableDefinition.column(dataModel, realStart), StockTableDefinition.column(dataModel, realEnd),
                    StockTableDefinition.column(dataModel, progress)};
            Object[] ids = StockTableDefinition.column(dataModel, itemID);
            List<Object> stepList = new ArrayList<Object>();
            // values.get(c).get(s) is the list of column c's values for the rows of the s-th
            // distinct step.
            List<List<List<Object>>> values = new ArrayList<List<List<Object>>>();
            for (int c = 0; c < columns.length; c++) {
                values.add(new ArrayList<List<Object>>());
            }
            for (int row = 0; row < steps.length; row++) {
                // Steps are matched with equals through a linear search. For steps A, B, A,
                // stepList becomes [A, B] and row 2 joins index 0, so each of A's lists holds two
                // entries.
                int index = stepList.indexOf(steps[row]);
                if (index == -1) {
                    stepList.add(steps[row]);
                    for (List<List<Object>> v : values) {
                        v.add(new ArrayList<Object>());
                    }
                    index = stepList.size() - 1;
                }
                for (int c = 0; c < columns.length; c++) {
                    // Each column is read at the step column's row index, so every column needs at
                    // least as many rows as the step column.
                    values.get(c).get(index).add(columns[c][row]);
                }
            }
            // Item ids go in row by row as read, not grouped by step like the other columns.
            return new GanttChartData(stepList.toArray(), ScatterTableDefinition.toArray2D(values.get(0)),
                    ScatterTableDefinition.toArray2D(values.get(1)), ScatterTableDefinition.toArray2D(values.get(2)),
                    ScatterTableDefinition.toArray2D(values.get(3)), ScatterTableDefinition.toArray2D(values.get(4)), ids);
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Callers receive null instead of partial data when a column cannot be read.
            return null;
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr");
        // The attribute names match the field names and are the ones readXML looks up.
        writer.attr("step", step);
        writer.attr("planStart", planStart);
        writer.attr("planEnd", planEnd);
        writer.attr("realStart", realStart);
        writer.attr("realEnd", realEnd);
        writer.attr("progress", progress);
        writer.attr("itemID", itemID);
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only an Attr child carries this class's settings; other children are left to the
        // parent's readXML.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            step = reader.getAttrAsString("step", null);
            planStart = reader.getAttrAsString("planStart", null);
            planEnd = reader.getAttrAsString("planEnd", null);
            realStart = reader.getAttrAsString("realStart", null);
            realEnd = reader.getAttrAsString("realEnd", null);
            progress = reader.getAttrAsString("progress", null);
            itemID = reader.getAttrAsString("itemID", null);
        }
    }
}
