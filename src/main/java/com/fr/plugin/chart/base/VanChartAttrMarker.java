package com.fr.plugin.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.base.background.ImageFileBackground;

import com.fr.chart.base.DataSeriesCondition;

import com.fr.chart.ChartWebPara;
import com.fr.plugin.chart.ImageToJSONHelper;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.web.Repository;

/**
 * The marker of the points of a VanChart series: a common marker is a shape of a type and radius
 * (null colour: the series colour); otherwise the marker is a picture of a width and height.
 */
public class VanChartAttrMarker extends DataSeriesCondition {

    public static final String XML_TAG = "VanChartAttrMarker";
    private static final double DEFAULT_RADIUS = 4.5;

    /**
     * Only width and height matter when common is off, and only radius when it is on; all are kept
     * and written either way.
     */
    private boolean common = true;
    private MarkerType markerType = MarkerType.MARKER_NULL;
    private double radius = DEFAULT_RADIUS;
    /**
     * Set here only by readXML; with no colour the JSON has no fillColor.
     */
    private ColorBackground colorBackground;
    private Background imageBackground;
    private double width;
    private double height;

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    public boolean isCommon() {
        return common;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    public double getRadius() {
        return radius;
    }

    public Background getImageBackground() {
        return imageBackground;
    }

    /**
     * The setter takes an image-file background, while readXML can store any Background kind read
     * from XML.
     */
    public void setImageBackground(ImageFileBackground imageBackground) {
        this.imageBackground = imageBackground;
    }

    public double getWidth() {
        return width;
    }

    /**
     * Width and height are set as whole numbers but stored and written as doubles.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public ColorBackground getColorBackground() {
        return colorBackground;
    }

    /**
     * @return the symbol the browser draws: the shape's name, or "image://" and the picture
     */
    public String getSymbol(Repository repository, ChartWebPara para) {
        // The picture is used only when common is off and the background is an ImageBackground
        // that has an image. Otherwise the shape name is returned, even for a marker that is not
        // common.
        if (!common && imageBackground instanceof ImageBackground && ((ImageBackground) imageBackground).getImage() != null) {
            return "image://" + ImageToJSONHelper.createLocalBase64(((ImageBackground) imageBackground).getImage());
        }
        return VanChartAttrHelper.getMarkerType(markerType);
    }

    /**
     * @return {enabled, symbol (none: the browser picks a shape per series), radius or width and
     * height, fillColor}
     */
    public JSONObject toJSONObject(Repository repository, ChartWebPara para) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("enabled", true);
        jo.put("symbol", getSymbol(repository, para));
        // A common marker sends its radius; any other sends width and height, e.g. a picture
        // marker set to 20 by 30 sends width 20.0 and height 30.0.
        if (common) {
            jo.put("radius", radius);
        } else {
            jo.put("width", width);
            jo.put("height", height);
        }
        if (colorBackground != null && colorBackground.getColor() != null) {
            jo.put("fillColor", StableUtils.javaColorToCSSColor(colorBackground.getColor()));
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            // The common switch is stored under the attribute name isCommon. Missing attributes
            // give the defaults, with width and height 0.
            common = reader.getAttrAsBoolean("isCommon", true);
            markerType = MarkerType.parse(reader.getAttrAsString("markerType", MarkerType.MARKER_NULL.getType()));
            radius = reader.getAttrAsDouble("radius", DEFAULT_RADIUS);
            width = reader.getAttrAsDouble("width", 0);
            height = reader.getAttrAsDouble("height", 0);
        } else if ("ColorBackground".equals(tagName)) {
            colorBackground = ColorBackground.getInstance(reader.getAttrAsColor("color", null));
        } else if ("Background".equals(tagName)) {
            imageBackground = BaseXMLUtils.readBackground(reader);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("isCommon", common).attr("markerType", markerType.getType())
                .attr("radius", radius).attr("width", width).attr("height", height).end();
        // The colour element is written only with a colour, so a marker without one reads back
        // with no colour background.
        if (colorBackground != null && colorBackground.getColor() != null) {
            writer.startTAG("ColorBackground").attr("color", colorBackground.getColor()).end();
        }
        if (imageBackground != null) {
            BaseXMLUtils.writeBackground(writer, imageBackground);
        }
        writer.end();
    }

    @Override
    public String getConditionType() {
        return "VanChartAttrMarker";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        // Without web parameters a default ChartWebPara is used.
        return toJSONObject(repository, new ChartWebPara());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VanChartAttrMarker)) {
            return false;
        }
        VanChartAttrMarker other = (VanChartAttrMarker) obj;
        // Doubles are compared with ==, so radius, width and height must match exactly.
        return other.common == common && other.markerType == markerType && other.radius == radius
                && other.width == width && other.height == height
                && ComparatorUtils.equals(other.colorBackground, colorBackground)
                && ComparatorUtils.equals(other.imageBackground, imageBackground);
    }

    @Override
    public int hashCode() {
        // Only the marker type is hashed; equals compares it too, so equal markers hash alike.
        return markerType.hashCode();
    }
}
