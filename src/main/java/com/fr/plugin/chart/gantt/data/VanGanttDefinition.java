/*
 * Wraps one optional part definition and routes data, XML, cloning and equality for it through the
 * base class's part helpers. getPartDefinitions exposes it as a list of zero or one element, and
 * executeData passes it straight to executePart, returning that result unchanged. writeXML and
 * readXML round-trip it inside a DataDefinition tag, which is left out entirely when the part is
 * null.
 */
package com.fr.plugin.chart.gantt.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.base.VanChartDefinition;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The data definition of a Gantt chart: it holds the definition of the tasks, on a data set
 * (VanGanttTableDefinition) or on cells (VanGanttReportDefinition), whose Gantt data is its data.
 */
public class VanGanttDefinition extends VanChartDefinition {

    public static final String XML_TAG = "VanGanttDefinition";

    private TopDefinitionProvider dataDefinition;

    @Override
    protected List<TopDefinitionProvider> getPartDefinitions() {
        List<TopDefinitionProvider> parts = new ArrayList<TopDefinitionProvider>();
        // A null part gives an empty list rather than a list holding null.
        if (dataDefinition != null) {
            parts.add(dataDefinition);
        }
        return parts;
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key, DataProcessor processor) {
        return executePart(dataDefinition, executor, box, calculator, key, processor);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Nothing is written when the part is null, so reading the XML back leaves the field null.
        if (dataDefinition != null) {
            writer.startTAG("DataDefinition");
            writePart(writer, dataDefinition);
            writer.end();
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Other child tags are left to super.readXML; a second DataDefinition tag replaces the
        // part read from the first.
        if (reader.isChildNode() && "DataDefinition".equals(reader.getTagName())) {
            dataDefinition = readPart(reader);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        VanGanttDefinition cloned = (VanGanttDefinition) super.clone();
        // The copy's part is replaced with the result of clonePart rather than kept as whatever
        // reference super.clone produced.
        cloned.dataDefinition = clonePart(dataDefinition);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VanGanttDefinition
                && ComparatorUtils.equals(((VanGanttDefinition) obj).dataDefinition, dataDefinition)
                && super.equals(obj);
    }
}
