package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLableReader;
import com.fr.stable.xml.XMLReadable;

import com.fr.plugin.chart.map.layer.WMSLayer;
import com.fr.stable.xml.XMLPrintWriter;

public class GisLayer implements XMLReadable {
    public static final String LAYER_BLUE = null;
    public static final String LAYER_GAODE = null;

    public void writeXML(XMLPrintWriter arg) {
        
    }

    public String getLayerName() {
        return null;
    }

    public Object getGisLayerType() {
        return null;
    }

    public Object getCustomTileLayer() {
        return null;
    }

    public Object getAttribution() {
        return null;
    }

    public Object getWmsUrl() {
        return null;
    }

    public WMSLayer[] getWmsLayers() {
        return null;
    }

    @Override
    public void readXML(XMLableReader reader) {
        
    }
}
