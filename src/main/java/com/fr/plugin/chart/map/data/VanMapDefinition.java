/*
 * Builds a map's data by running the definition of each of its three layers and wrapping the
 * results in one VanChartCustomMapChartData, and keeps the three definitions through XML, cloning
 * and equality. A layer with no definition stays null throughout: getPartDefinitions leaves it
 * out, writeXML writes no tag for it, readXML leaves it null, and its data comes out as an empty
 * layer. The tag names that writeXML passes to writeLayer are the ones readXML matches, so
 * renaming one side alone would drop that layer on reload.
 */
package com.fr.plugin.chart.map.data;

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
 * The data definition of a map: one definition for each layer, the areas, the points and the
 * flow lines (each a map definition on a data set or on cells; a map of one kind has only that
 * layer). Its data is the map data of the three layers.
 */
public class VanMapDefinition extends VanChartDefinition {

    public static final String XML_TAG = "VanMapDefinition";

    private TopDefinitionProvider areaDefinition;
    private TopDefinitionProvider pointDefinition;
    private TopDefinitionProvider lineDefinition;

    @Override
    protected List<TopDefinitionProvider> getPartDefinitions() {
        // The order is area, point, line, with null layers skipped, so a map with only a point
        // layer gives a list of one.
        List<TopDefinitionProvider> parts = new ArrayList<TopDefinitionProvider>();
        for (TopDefinitionProvider part : new TopDefinitionProvider[]{areaDefinition, pointDefinition, lineDefinition}) {
            if (part != null) {
                parts.add(part);
            }
        }
        return parts;
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key, DataProcessor processor) {
        VanChartCustomMapChartData data = new VanChartCustomMapChartData();
        // A layer result that is not a VanChartMapChartData, null included, becomes null through
        // mapData, and the setter then stores empty data for that layer.
        data.setAreaMapChartData(mapData(executePart(areaDefinition, executor, box, calculator, key, processor)));
        data.setPointMapCartData(mapData(executePart(pointDefinition, executor, box, calculator, key, processor)));
        data.setLineMapChartData(mapData(executePart(lineDefinition, executor, box, calculator, key, processor)));
        return data;
    }

    /**
     * @return the data as the data of a map layer, null when it is none
     */
    public static VanChartMapChartData mapData(ChartData data) {
        return data instanceof VanChartMapChartData ? (VanChartMapChartData) data : null;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The inherited content is written before the layer tags, inside the same VanMapDefinition
        // element.
        super.writeXML(writer);
        writeLayer(writer, "AreaDefinition", areaDefinition);
        writeLayer(writer, "PointDefinition", pointDefinition);
        writeLayer(writer, "LineDefinition", lineDefinition);
        writer.end();
    }

    private static void writeLayer(XMLPrintWriter writer, String tag, TopDefinitionProvider layer) {
        if (layer != null) {
            writer.startTAG(tag);
            writePart(writer, layer);
            writer.end();
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads the node first; then a child node named for a layer replaces that
        // layer's definition, and any other tag changes no layer.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("AreaDefinition".equals(tagName)) {
                areaDefinition = readPart(reader);
            } else if ("PointDefinition".equals(tagName)) {
                pointDefinition = readPart(reader);
            } else if ("LineDefinition".equals(tagName)) {
                lineDefinition = readPart(reader);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        VanMapDefinition cloned = (VanMapDefinition) super.clone();
        // Each layer field is reassigned from clonePart, so the copy holds clonePart's result
        // rather than the reference that super.clone() copied.
        cloned.areaDefinition = clonePart(areaDefinition);
        cloned.pointDefinition = clonePart(pointDefinition);
        cloned.lineDefinition = clonePart(lineDefinition);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // Two definitions are equal only when all three layers match under ComparatorUtils.equals
        // and the inherited equality also holds.
        return obj instanceof VanMapDefinition
                && ComparatorUtils.equals(((VanMapDefinition) obj).areaDefinition, areaDefinition)
                && ComparatorUtils.equals(((VanMapDefinition) obj).pointDefinition, pointDefinition)
                && ComparatorUtils.equals(((VanMapDefinition) obj).lineDefinition, lineDefinition)
                && super.equals(obj);
    }
}
