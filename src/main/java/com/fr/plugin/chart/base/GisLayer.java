/*
 * Describes a GIS map's base layer, picked by gisLayerType from three kinds: a predefined layer
 * name, a custom tile URL with its attribution, or a WMS URL with a list of WMSLayer entries. All
 * settings are kept and written whatever the type: as attributes of one Attr element, followed by
 * a WMSLayers element holding each layer's own element. readXML rebuilds both, clone copies the
 * layer array deeply, and equals compares every setting.
 */
package com.fr.plugin.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.map.layer.WMSLayer;
import com.fr.plugin.chart.type.GisLayerType;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base map of a GIS map: a predefined layer by name, a custom tile URL with its attribution,
 * or a WMS service with the layers to show.
 */
public class GisLayer implements XMLReadable, XMLWriter, Cloneable {

    public static final String XML_TAG = "GisLayer";
    public static final String LAYER_BLUE = "blue";
    public static final String LAYER_GAODE = "gaode";

    /**
     * Defaults are a predefined layer named by LAYER_GAODE, empty URLs and attribution, and no WMS
     * layers.
     */
    private GisLayerType gisLayerType = GisLayerType.PREDEFINED_LAYER;
    private String layerName = LAYER_GAODE;
    private String customTileLayer = StringUtils.EMPTY;
    private String attribution = StringUtils.EMPTY;
    private String wmsUrl = StringUtils.EMPTY;
    private WMSLayer[] wmsLayers = new WMSLayer[0];

    public GisLayerType getGisLayerType() {
        return gisLayerType;
    }

    public void setGisLayerType(GisLayerType gisLayerType) {
        this.gisLayerType = gisLayerType;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getCustomTileLayer() {
        return customTileLayer;
    }

    public void setCustomTileLayer(String customTileLayer) {
        this.customTileLayer = customTileLayer;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getWmsUrl() {
        return wmsUrl;
    }

    public void setWmsUrl(String wmsUrl) {
        this.wmsUrl = wmsUrl;
    }

    public WMSLayer[] getWmsLayers() {
        return wmsLayers;
    }

    public void setWmsLayers(WMSLayer[] wmsLayers) {
        // Null becomes an empty array, so writeXML, clone and equals can loop over the layers
        // without a null check.
        this.wmsLayers = wmsLayers == null ? new WMSLayer[0] : wmsLayers;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            // The type is stored by enum name; a missing attribute means a predefined layer.
            gisLayerType = GisLayerType.parse(reader.getAttrAsString("gisLayerType", GisLayerType.PREDEFINED_LAYER.name()));
            layerName = reader.getAttrAsString("layerName", LAYER_GAODE);
            customTileLayer = reader.getAttrAsString("customTileLayer", StringUtils.EMPTY);
            attribution = reader.getAttrAsString("attribution", StringUtils.EMPTY);
            wmsUrl = reader.getAttrAsString("wmsUrl", StringUtils.EMPTY);
        } else if ("WMSLayers".equals(tagName)) {
            // Layers are gathered from every WMSLayer child and then replace the whole array, so
            // reading adds nothing to the previous list. Without a WMSLayers element the current
            // array stays.
            final List<WMSLayer> layers = new ArrayList<WMSLayer>();
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && WMSLayer.XML_TAG.equals(r.getTagName())) {
                        layers.add((WMSLayer) r.readXMLObject(new WMSLayer()));
                    }
                }
            });
            wmsLayers = layers.toArray(new WMSLayer[0]);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("gisLayerType", gisLayerType.name()).attr("layerName", layerName)
                .attr("customTileLayer", customTileLayer).attr("attribution", attribution).attr("wmsUrl", wmsUrl).end();
        // The WMSLayers element is written even when empty, so reading it back sets an empty
        // array.
        writer.startTAG("WMSLayers");
        for (WMSLayer layer : wmsLayers) {
            layer.writeXML(writer);
        }
        writer.end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        GisLayer cloned = (GisLayer) super.clone();
        // Each layer is cloned into a new array so the copy shares neither the array nor its
        // layers.
        WMSLayer[] layers = new WMSLayer[wmsLayers.length];
        for (int i = 0; i < layers.length; i++) {
            layers[i] = (WMSLayer) wmsLayers[i].clone();
        }
        cloned.wmsLayers = layers;
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GisLayer)) {
            return false;
        }
        GisLayer other = (GisLayer) obj;
        // Arrays.equals compares the layers element by element in order, so the same layers in
        // another order are unequal.
        return other.gisLayerType == gisLayerType && ComparatorUtils.equals(other.layerName, layerName)
                && ComparatorUtils.equals(other.customTileLayer, customTileLayer) && ComparatorUtils.equals(other.attribution, attribution)
                && ComparatorUtils.equals(other.wmsUrl, wmsUrl) && Arrays.equals(other.wmsLayers, wmsLayers);
    }

    @Override
    public int hashCode() {
        // Only the type is hashed; equals compares it too, so equal layers hash alike.
        return gisLayerType.hashCode();
    }
}
