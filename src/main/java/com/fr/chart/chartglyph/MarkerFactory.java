package com.fr.chart.chartglyph;

import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Makes markers from their type names, and saves and reads them with their type.
 */
public class MarkerFactory {

    private MarkerFactory() {
    }

    /**
     * @return the marker of a type name; unknown names give no marker
     */
    public static Marker createMarker(String type) {
        // This name is handled here rather than passed to MarkerType.parse.
        if ("CircleFilledMarker".equals(type)) {
            return new CircleFilledMarker();
        }
        return Marker.createMarker(MarkerType.parse(type));
    }

    /**
     * Writes the marker inside a Marker element that names its type.
     */
    public static void writeMarker(XMLPrintWriter writer, Marker marker) {
        // The type attribute is written on the outer element, so readMarker can create the right
        // marker class before the marker reads its own XML.
        writer.startTAG("Marker").attr("markerType", marker.getMarkerType());
        marker.writeXML(writer);
        writer.end();
    }

    /**
     * Reads a marker written by writeMarker; the reader stands on its outer element.
     */
    public static Marker readMarker(XMLableReader reader) {
        // The type is read from the outer element before stepping into its children. Only the
        // child with Marker.XML_TAG is read into the marker.
        final Marker marker = createMarker(reader.getAttrAsString("markerType", null));
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && Marker.XML_TAG.equals(r.getTagName())) {
                    r.readXMLObject(marker);
                }
            }
        });
        return marker;
    }
}
