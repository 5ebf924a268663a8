package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartdata.BubbleTableDefinition;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.MapMoreLayerReportDefinition;
import com.fr.chart.chartdata.MapMoreLayerTableDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.StockReportDefinition;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the chart definitions and older attributes saved in chart XML.
 */
public class ChartXMLCompatibleUtils {

    private static final Map<String, Class<? extends TopDefinitionProvider>> DEFINITIONS = new HashMap<String, Class<? extends TopDefinitionProvider>>();

    static {
        DEFINITIONS.put(MoreNameCDDefinition.XML_TAG, MoreNameCDDefinition.class);
        DEFINITIONS.put(OneValueCDDefinition.XML_TAG, OneValueCDDefinition.class);
        DEFINITIONS.put(NormalReportDataDefinition.XML_TAG, NormalReportDataDefinition.class);
        DEFINITIONS.put(MeterTableDefinition.XML_TAG, MeterTableDefinition.class);
        DEFINITIONS.put(MeterReportDefinition.XML_TAG, MeterReportDefinition.class);
        DEFINITIONS.put(BubbleTableDefinition.XML_TAG, BubbleTableDefinition.class);
        DEFINITIONS.put(ScatterReportDefinition.XML_TAG, ScatterReportDefinition.class);
        DEFINITIONS.put(StockReportDefinition.XML_TAG, StockReportDefinition.class);
        DEFINITIONS.put(GanttReportDefinition.XML_TAG, GanttReportDefinition.class);
        DEFINITIONS.put(MapSingleLayerTableDefinition.XML_TAG, MapSingleLayerTableDefinition.class);
        DEFINITIONS.put(MapSingleLayerReportDefinition.XML_TAG, MapSingleLayerReportDefinition.class);
        DEFINITIONS.put(MapMoreLayerTableDefinition.XML_TAG, MapMoreLayerTableDefinition.class);
        DEFINITIONS.put(MapMoreLayerReportDefinition.XML_TAG, MapMoreLayerReportDefinition.class);
    }

    private ChartXMLCompatibleUtils() {
    }

    /**
     * Reads the definition element the reader stands on (a child of ChartDefinition): by its
     * class attribute when it has one, else by its tag name.
     *
     * @return the definition, null when the reader is not on a known definition element
     */
    public static TopDefinitionProvider readDefinition(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return null;
        }
        if (reader.getAttrAsString("class", null) != null) {
            Object definition = GeneralXMLTools.readXMLable(reader);
            return definition instanceof TopDefinitionProvider ? (TopDefinitionProvider) definition : null;
        }
        Class<? extends TopDefinitionProvider> clazz = DEFINITIONS.get(reader.getTagName());
        if (clazz == null) {
            return null;
        }
        try {
            TopDefinitionProvider definition = clazz.getDeclaredConstructor().newInstance();
            reader.readXMLObject(definition);
            return definition;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Older line charts could hide their lines or markers: the default condition then gets a
     * line style of none, or a marker of none.
     *
     * @param collection the plot's conditions
     * @param isLine     true for the line, false for the markers
     */
    public static void changeAttrNone(ConditionCollection collection, boolean isLine) {
        if (collection == null) {
            return;
        }
        ConditionAttr defaultAttr = collection.getDefaultAttr();
        if (isLine) {
            defaultAttr.remove(AttrLineStyle.class);
            defaultAttr.addDataSeriesCondition(new AttrLineStyle(0));
        } else {
            defaultAttr.remove(AttrMarkerType.class);
            defaultAttr.addDataSeriesCondition(new AttrMarkerType(MarkerType.MARKER_NULL.getType()));
        }
    }
}
