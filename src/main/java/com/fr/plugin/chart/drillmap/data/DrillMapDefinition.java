/*
 * Keeps an ordered list of per-layer data definitions plus the fromBottomData flag, and turns them
 * into drill-map data, XML and copies. executeData walks the layers in list order, runs each
 * through executePart and wraps the result with VanMapDefinition.mapData, so the layers of
 * DrillMapChartData come out in the same order. writeXML nests the layers under
 * LayerDefinitionList and LayerDefinition tags, which readXML matches by name. The same layer list
 * is also handed to the base class through getPartDefinitions.
 */
package com.fr.plugin.chart.drillmap.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.base.VanChartDefinition;
import com.fr.plugin.chart.map.data.VanMapDefinition;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The data definition of a drill-down map: a map definition for each layer, from the top down,
 * and whether the upper layers are summed up from the bottom layer's data (then only the last,
 * bottom, layer is given). Its data is the map data of each layer.
 */
public class DrillMapDefinition extends VanChartDefinition {

    /**
     * The tag as DefinitionXmlHelper reads it.
     */
    public static final String XML_TAG = "DillMapDefinition";

    /**
     * Defaults to false; it is copied into the executed data, written in the Attr tag and compared
     * in equals.
     */
    private boolean fromBottomData;
    private List<TopDefinitionProvider> eachLayerDefinitionList = new ArrayList<TopDefinitionProvider>();

    @Override
    protected List<TopDefinitionProvider> getPartDefinitions() {
        // Returns the field itself, so the base class sees every change that readXML or clone
        // makes to the layers.
        return eachLayerDefinitionList;
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key, DataProcessor processor) {
        DrillMapChartData data = new DrillMapChartData();
        data.setFromBottomData(fromBottomData);
        for (TopDefinitionProvider layer : eachLayerDefinitionList) {
            data.addSingleLayerChartData(VanMapDefinition.mapData(executePart(layer, executor, box, calculator, key, processor)));
        }
        return data;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr").attr("fromBottomData", fromBottomData).end();
        writer.startTAG("LayerDefinitionList");
        for (TopDefinitionProvider layer : eachLayerDefinitionList) {
            // Each layer gets its own wrapper tag so readXML can tell layer nodes apart from other
            // child nodes.
            writer.startTAG("LayerDefinition");
            writePart(writer, layer);
            writer.end();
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
            // A missing attribute reads as false.
            fromBottomData = reader.getAttrAsBoolean("fromBottomData", false);
        } else if ("LayerDefinitionList".equals(tagName)) {
            // Reading replaces the layers rather than adding to them.
            eachLayerDefinitionList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader layerReader) {
                    if (layerReader.isChildNode() && "LayerDefinition".equals(layerReader.getTagName())) {
                        TopDefinitionProvider layer = readPart(layerReader);
                        // Layers for which readPart returns null are dropped, so the list read
                        // back can be shorter than the one written.
                        if (layer != null) {
                            eachLayerDefinitionList.add(layer);
                        }
                    }
                }
            });
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DrillMapDefinition cloned = (DrillMapDefinition) super.clone();
        // A fresh list is built so the copy and the original never share one list; adding or
        // removing a layer on either leaves the other alone.
        cloned.eachLayerDefinitionList = new ArrayList<TopDefinitionProvider>();
        for (TopDefinitionProvider layer : eachLayerDefinitionList) {
            cloned.eachLayerDefinitionList.add(clonePart(layer));
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // The flag and the layer lists must both match before the base class's own equality is
        // checked.
        return obj instanceof DrillMapDefinition
                && ((DrillMapDefinition) obj).fromBottomData == fromBottomData
                && ComparatorUtils.equals(((DrillMapDefinition) obj).eachLayerDefinitionList, eachLayerDefinitionList)
                && super.equals(obj);
    }
}
