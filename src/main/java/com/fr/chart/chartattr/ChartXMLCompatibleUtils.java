package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.plugin.chart.helper.DefinitionXmlHelper;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.xml.XMLableReader;

/**
 * Reads the chart definitions and older attributes saved in chart XML.
 */
public class ChartXMLCompatibleUtils {

    private ChartXMLCompatibleUtils() {
    }

    /**
     * Reads the definition element the reader stands on (a child of ChartDefinition) through the
     * tag table of the classic definitions in DefinitionXmlHelper.
     *
     * @return the definition, null when the reader is not on a known definition element
     */
    public static TopDefinitionProvider readDefinition(XMLableReader reader) {
        // Only child nodes can be definitions; anything else gives null.
        return reader.isChildNode() ? DefinitionXmlHelper.readOldChartDefinition(reader) : null;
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
        // The default condition is changed in place, so it affects every series that has no
        // condition of its own.
        ConditionAttr defaultAttr = collection.getDefaultAttr();
        if (isLine) {
            // The existing attribute is removed first, so the default condition ends up with
            // exactly one of that kind.
            defaultAttr.remove(AttrLineStyle.class);
            // Line style 0 stands for no line.
            defaultAttr.addDataSeriesCondition(new AttrLineStyle(0));
        } else {
            defaultAttr.remove(AttrMarkerType.class);
            defaultAttr.addDataSeriesCondition(new AttrMarkerType(MarkerType.MARKER_NULL.getType()));
        }
    }
}
