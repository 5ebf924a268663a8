/*
 * Keeps a data processor for each combined-chart plot kind, in insertion order;
 * CustomDefinition.executeData looks them up by kind. writeXML puts each one under a Processor
 * element with a plotType attribute and a DataProcessor child. readXML takes one Processor node at
 * a time and files the nested processor under its kind. Distinct values and the mark come from a
 * new plain NormalDataModel.
 */
package com.fr.plugin.chart.custom;

import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.plugin.chart.custom.type.CustomPlotType;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data processor of a combined chart: the processor of each kind of part. The combined data
 * itself is plain data.
 */
public class CustomDataProcessor extends DataProcessor {

    public static final String XML_TAG = "CustomDataProcessor";

    private final Map<CustomPlotType, DataProcessor> processorMap = new LinkedHashMap<CustomPlotType, DataProcessor>();

    public void addProcessorWithPlotType(DataProcessor processor, CustomPlotType type) {
        // A second processor for the same kind replaces the first; null is also accepted as a key.
        processorMap.put(type, processor);
    }

    public DataProcessor getProcessor(CustomPlotType type) {
        return processorMap.get(type);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only Processor child nodes are handled; the element's own attributes and any other tag
        // are skipped.
        if (!reader.isChildNode() || !"Processor".equals(reader.getTagName())) {
            return;
        }
        String typeName = reader.getAttrAsString("plotType", null);
        // A missing plotType files the processor under null, which writeXML mirrors by leaving the
        // attribute out. An unknown name makes valueOf throw IllegalArgumentException.
        final CustomPlotType type = typeName == null ? null : CustomPlotType.valueOf(typeName);
        // A nested reader is needed because the processor sits in a DataProcessor child one level
        // below Processor. type is final so the inner class can use it.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "DataProcessor".equals(reader.getTagName())) {
                    processorMap.put(type, (DataProcessor) GeneralXMLTools.readXMLable(reader));
                }
            }
        });
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Map.Entry<CustomPlotType, DataProcessor> entry : processorMap.entrySet()) {
            writer.startTAG("Processor");
            if (entry.getKey() != null) {
                writer.attr("plotType", entry.getKey().name());
            }
            GeneralXMLTools.writeXMLable(writer, entry.getValue(), "DataProcessor");
            writer.end();
        }
        writer.end();
    }

    @Override
    public Object[] getDistinctValues(DataModel dataModel, int columnIndex) throws TableDataException {
        // Both methods delegate to a new NormalDataModel, so the combined processor yields
        // distinct values and a mark just as the plain model does.
        return new NormalDataModel().getDistinctValues(dataModel, columnIndex);
    }

    @Override
    public int getMark() {
        return new NormalDataModel().getMark();
    }
}
