/*
 * Turns per-level cell or formula results and a value result into a table of string rows for
 * VanChartMultiPieChartData, and keeps the level and value formulas through XML, formula
 * processing, cloning and equality. createChartData calculates each level into a list, takes the
 * longest level as the row count, and reads the i-th entry of every level and of the values into
 * row i. executeData ignores the executor, box and cache key and goes straight to createChartData.
 */
package com.fr.plugin.chart.multilayer.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.data.util.function.NoneFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-level pie data from report cells or formulas: one category per level (outermost first)
 * and the value (the fields of the multi-level pie's column collection), paired by position. Row
 * i is the path of level names i followed by value i; the tree is named after seriesName and,
 * as the plot's own sample rows, keeps the first value of a path.
 */
public class MultiPieReportDataDefinition extends ReportDataDefinition {

    public static final String XML_TAG = "MultiPieReportDataDefinition";

    private String seriesName;
    private List<Object> levels = new ArrayList<Object>();
    private Object value;

    @Override
    public ChartData createChartData(Calculator calculator) {
        List<List> levelValues = new ArrayList<List>();
        // The row count comes only from the levels: two levels of 3 and 5 names give 5 rows,
        // values past the fifth are not read, and with no levels there are no rows at all.
        int rowCount = 0;
        for (Object level : levels) {
            ArrayList names = new ArrayList();
            dealFArrayInList(names, calculateChartDataDefinition(level, calculator), calculator);
            levelValues.add(names);
            rowCount = Math.max(rowCount, names.size());
        }
        ArrayList values = new ArrayList();
        dealFArrayInList(values, calculateChartDataDefinition(value, calculator), calculator);
        String[][] rows = new String[rowCount][];
        for (int i = 0; i < rowCount; i++) {
            // One slot per level plus a final slot for the value; with two levels, row i is
            // {level0[i], level1[i], value[i]}.
            String[] row = new String[levels.size() + 1];
            for (int l = 0; l < levels.size(); l++) {
                Object name = getObjectFromList(i, levelValues.get(l));
                // Entries become strings here, and a null entry stays null rather than becoming
                // text.
                row[l] = name == null ? null : name.toString();
            }
            Object v = getObjectFromList(i, values);
            row[levels.size()] = v == null ? null : v.toString();
            rows[i] = row;
        }
        // Cell data always gets a NoneFunction; this definition stores and reads no function of
        // its own.
        return new VanChartMultiPieChartData(seriesName, rows, new NoneFunction());
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey cacheKey) {
        return createChartData(calculator);
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        // Each level formula and the value formula go to the processor after the inherited ones,
        // with nulls skipped, since readXML can leave nulls in the level list.
        super.dealFormula(processor);
        for (Object level : levels) {
            if (level != null) {
                processor.dealWith(level);
            }
        }
        if (value != null) {
            processor.dealWith(value);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The seriesName goes in an Attr tag, each level in its own Level tag in list order, and
        // the value in a Value tag; readXML matches these same tag names.
        writer.startTAG("Attr").attr("seriesName", seriesName).end();
        writer.startTAG("Levels");
        for (Object level : levels) {
            writer.startTAG("Level");
            GeneralXMLTools.writeObject(writer, level);
            writer.end();
        }
        writer.end();
        writer.startTAG("Value");
        GeneralXMLTools.writeObject(writer, value);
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
        } else if ("Levels".equals(tagName)) {
            // Reading replaces the levels rather than adding to them.
            levels.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "Level".equals(reader.getTagName())) {
                        // A one-element array holds the level because the inner anonymous reader
                        // cannot assign a local variable; if the Level tag has no O child, it
                        // stays null.
                        final Object[] level = new Object[1];
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                                    level[0] = GeneralXMLTools.readObject(reader);
                                }
                            }
                        });
                        // The level is added even when null, so each level keeps its position from
                        // the file.
                        levels.add(level[0]);
                    }
                }
            });
        } else if ("Value".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        // The value changes only when the Value tag has an O child; otherwise the
                        // old value stays.
                        value = GeneralXMLTools.readObject(reader);
                    }
                }
            });
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MultiPieReportDataDefinition cloned = (MultiPieReportDataDefinition) super.clone();
        // The copy gets a new level list, so adding or removing levels on one leaves the other
        // alone; levels and a value that are FCloneable are cloned, and the others are shared.
        cloned.levels = new ArrayList<Object>();
        for (Object level : levels) {
            cloned.levels.add(level instanceof FCloneable ? ((FCloneable) level).clone() : level);
        }
        if (value instanceof FCloneable) {
            cloned.value = ((FCloneable) value).clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality covers the series name, the level list in order, the value and the inherited
        // state.
        return obj instanceof MultiPieReportDataDefinition
                && ComparatorUtils.equals(((MultiPieReportDataDefinition) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((MultiPieReportDataDefinition) obj).levels, levels)
                && ComparatorUtils.equals(((MultiPieReportDataDefinition) obj).value, value)
                && super.equals(obj);
    }
}
