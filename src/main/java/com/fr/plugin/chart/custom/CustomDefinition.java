/*
 * A combined-chart definition mapping each plot kind to its own part definition, in insertion
 * order. executeData runs every part and gathers the results into a CustomChartData under the same
 * kinds. When the given processor is a CustomDataProcessor, each part gets the processor stored
 * for its kind; otherwise every part shares the one given. XML holds the inherited content
 * followed by one PlotDefinition per part, and clone copies the map while cloning each part.
 */
package com.fr.plugin.chart.custom;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.base.VanChartDefinition;
import com.fr.plugin.chart.custom.type.CustomPlotType;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data definition of a combined chart: a definition for each kind of plot it holds. Its
 * data is the data of each kind, computed with that kind's data processor when the chart gives
 * a combined processor.
 */
public class CustomDefinition extends VanChartDefinition {

    public static final String XML_TAG = "CustomDefinition";

    private Map<CustomPlotType, TopDefinitionProvider> definitionMap = new LinkedHashMap<CustomPlotType, TopDefinitionProvider>();

    @Override
    protected List<TopDefinitionProvider> getPartDefinitions() {
        // Returns a new list, so adding to or removing from it leaves the map unchanged.
        return new ArrayList<TopDefinitionProvider>(definitionMap.values());
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key, DataProcessor processor) {
        CustomChartData data = new CustomChartData();
        for (Map.Entry<CustomPlotType, TopDefinitionProvider> entry : definitionMap.entrySet()) {
            // For example, with kinds COLUMN and LINE and a CustomDataProcessor holding only
            // COLUMN, the LINE part receives null from getProcessor.
            DataProcessor typeProcessor = processor instanceof CustomDataProcessor
                    ? ((CustomDataProcessor) processor).getProcessor(entry.getKey()) : processor;
            data.getChartDataMap().put(entry.getKey(), executePart(entry.getValue(), executor, box, calculator, key, typeProcessor));
        }
        return data;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        for (Map.Entry<CustomPlotType, TopDefinitionProvider> entry : definitionMap.entrySet()) {
            // Keys are written by enum name so that readXML can restore them with valueOf.
            writer.startTAG("PlotDefinition").attr("plotType", entry.getKey().name());
            writePart(writer, entry.getValue());
            writer.end();
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // super.readXML sees every node first, so the inherited fields are read from the same
        // stream as the parts.
        super.readXML(reader);
        if (reader.isChildNode() && "PlotDefinition".equals(reader.getTagName())) {
            String typeName = reader.getAttrAsString("plotType", null);
            TopDefinitionProvider definition = readPart(reader);
            // A PlotDefinition without a plotType, or whose part reads as null, is dropped.
            if (typeName != null && definition != null) {
                definitionMap.put(CustomPlotType.valueOf(typeName), definition);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CustomDefinition cloned = (CustomDefinition) super.clone();
        // The map is replaced rather than shared, so adding or removing parts on the clone leaves
        // the original's map alone; each part is copied with clonePart.
        cloned.definitionMap = new LinkedHashMap<CustomPlotType, TopDefinitionProvider>();
        for (Map.Entry<CustomPlotType, TopDefinitionProvider> entry : definitionMap.entrySet()) {
            cloned.definitionMap.put(entry.getKey(), clonePart(entry.getValue()));
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // Parts are compared through the two maps, and super.equals checks the inherited fields.
        return obj instanceof CustomDefinition
                && ComparatorUtils.equals(((CustomDefinition) obj).definitionMap, definitionMap)
                && super.equals(obj);
    }
}
