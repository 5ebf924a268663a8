/*
 * Stores where a map is centred and writes and reads it as one self-closing ViewCenter element
 * with auto, longitude and latitude attributes.
 */
package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLableReader;
import com.fr.stable.xml.XMLReadable;

import com.fr.stable.xml.XMLPrintWriter;

/**
 * Where a map is centred: automatically (on its areas), or at a longitude and latitude.
 */
public class ViewCenter implements XMLReadable, Cloneable {

    public static final String XML_TAG = "ViewCenter";

    private boolean auto = true;
    private double longitude;
    private double latitude;

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("auto", auto).attr("longitude", longitude).attr("latitude", latitude).end();
    }

    public boolean isAuto() {
        return auto;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            auto = reader.getAttrAsBoolean("auto", true);
            // Absent coordinates read as 0 and an absent auto reads as true, matching the field
            // defaults.
            longitude = reader.getAttrAsDouble("longitude", 0);
            latitude = reader.getAttrAsDouble("latitude", 0);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Coordinates are compared with ==, and they count even when auto is true.
        return obj instanceof ViewCenter && ((ViewCenter) obj).auto == auto
                && ((ViewCenter) obj).longitude == longitude && ((ViewCenter) obj).latitude == latitude;
    }

    @Override
    public int hashCode() {
        // With auto set, every instance hashes to 1. Otherwise longitude 116.4 and latitude 39.9
        // give (int)(3608.4 + 39.9) = 3648.
        return auto ? 1 : (int) (longitude * 31 + latitude);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
