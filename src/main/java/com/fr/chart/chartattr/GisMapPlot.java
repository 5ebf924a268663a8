/*
 * Configures a map chart plot and turns GIS chart data into one series of map points, each named
 * either by an address or by a coordinate pair. createPlotGlyph builds the glyph and copies the
 * map flag and the two key strings onto it, and addSeries2PlotGlyph builds the points, converting
 * degree-style coordinates to decimals and reordering pairs when needed. Besides its own fields,
 * the class writes the map flag and keys into the process-wide GisMapManager singleton, from
 * createPlotGlyph and from readXML, so the last plot built or read sets those shared values.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.base.chart.GisMapManager;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartglyph.DataPoint4GisMap;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GisMapPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GisMapPlot extends Plot {
    private static final long serialVersionUID = -6503508461964417745L;
    private static final double BASE = 60.0D;
    private static final String XML_TAG = "GisMapPlot";
    private boolean isAddress;
    /**
     * Picks one of two map kinds: it decides the icon path, is copied to each glyph and to
     * GisMapManager, and is compared with the data's lngFirst flag to decide whether coordinate
     * pairs are swapped. Defaults to true.
     */
    private boolean gisType;
    /**
     * Key strings handed to each glyph and, on readXML, to GisMapManager; both start empty and are
     * saved as attributes of the GISTYPE tag.
     */
    private String googleKey;
    private String baiduKey;
    /**
     * One static sample returned by both defaultChartData and createNullChartData, so every caller
     * gets the same instance; the static block fills it with two empty maps and two true flags.
     */
    private static final GisMapChartData GIS_MAP_DATA = new GisMapChartData();

    public GisMapPlot() {
        this.gisType = true;
        this.isAddress = true;
        this.googleKey = "";
        this.baiduKey = "";
        // The plot shows no legend (getLegend returns null), so the legend attributes are reset
        // here at creation and again in clearConditionAttrAndRenewLegend.
        this.resetNullLegendAttr();
    }

    public void setAddressType(boolean isAddress) {
        this.isAddress = isAddress;
    }

    public boolean isAddress() {
        return this.isAddress;
    }

    public void setGisType(boolean gisType) {
        this.gisType = gisType;
    }

    public boolean isGisType() {
        return this.gisType;
    }

    public void clearConditionAttrAndRenewLegend(Plot plot) {
        super.clearConditionAttrAndRenewLegend(plot);
        this.resetNullLegendAttr();
    }

    /**
     * The glyph's address flag comes from the chart data, not from this plot's field, so cd must
     * be a GisMapChartData or the cast fails. Setting gisType on GisMapManager changes the shared
     * singleton for every later user.
     */
    public PlotGlyph createPlotGlyph(ChartData cd) {
        GisMapPlotGlyph glyph = new GisMapPlotGlyph();
        this.install4PlotGlyph(glyph, cd);
        glyph.setAddressType(((GisMapChartData)cd).isAddress());
        glyph.setGisType(this.gisType);
        glyph.setBaiduKey(this.baiduKey);
        glyph.setGoogleKey(this.googleKey);
        GisMapManager.getInstance().setGisType(this.gisType);
        return glyph;
    }

    /**
     * Builds one DataSeries at index 0 and adds one DataPoint4GisMap per entry of the
     * title-to-value map, in that map's iteration order, which a HashMap does not fix. Address
     * data keeps the key text as the category name; coordinate data goes through degree conversion
     * and an optional swap.
     */
    protected void addSeries2PlotGlyph(PlotGlyph glyph, ChartData cd) {
        GisMapChartData gmcd = (GisMapChartData)cd;
        HashMap<Object, MapAreaValue> tittleValues = gmcd.getAddressTittleValue();
        HashMap<String, String> nameValues = gmcd.getAddressName();
        boolean isAddress = gmcd.isAddress();
        boolean lngFirst = gmcd.isLngFirst();
        glyph.addSeries(new DataSeries());
        Iterator<Map.Entry<Object, MapAreaValue>> iterator = tittleValues.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Object, MapAreaValue> entry = iterator.next();
            String tittle = Utils.objectToString(entry.getKey());
            DataPoint4GisMap mapData = new DataPoint4GisMap();
            String categoryName;
            String firstDegree;
            String[] tittles;
            if (isAddress) {
                mapData.setCategoryName(tittle);
            } else {
                categoryName = tittle;
                // convert "degree°minute′second″" coordinates to decimal numbers
                if (this.isDegreeFormat(tittle) && tittle != null && tittle.split(",").length == 2) {
                    // Both halves are converted separately, so each must carry its own markers;
                    // the pair is rebuilt with a plain comma and no spaces.
                    firstDegree = tittle.split(",")[0];
                    String secondDegree = tittle.split(",")[1];
                    String firstNumber = this.degree2number(firstDegree);
                    String secondNumber = this.degree2number(secondDegree);
                    tittles = new String[]{firstNumber, secondNumber};
                    categoryName = tittles[0] + "," + tittles[1];
                }

                // swap the coordinate order when it differs from what the map type expects
                if (this.gisType != lngFirst && categoryName != null && categoryName.split(",").length == 2) {
                    // Example: with gisType true and lngFirst false, "39.9,116.4" becomes
                    // "116.4,39.9"; text with no comma or more than one is left as it is.
                    tittles = categoryName.split(",");
                    categoryName = tittles[1] + "," + tittles[0];
                }

                mapData.setCategoryName(categoryName);
            }

            // The value is looked up by the key's string form. A value marked null becomes 0 with
            // the null flag set; otherwise the first string value and the whole MapAreaValue are
            // kept on the point.
            MapAreaValue areaValue = tittleValues.get(tittle);
            if (areaValue.isTitleValueNull()) {
                mapData.setValue(0.0D);
                mapData.setValueIsNull(true);
            } else {
                mapData.setStringValue(areaValue.getFirstStringValue());
                mapData.setAreaValue(areaValue);
            }

            // Names are attached only when the name map exists and is non-empty; a key without a
            // name yields null.
            if (nameValues != null && !nameValues.isEmpty()) {
                mapData.setAddressName(nameValues.get(tittle));
            }

            glyph.getSeries(0).addDataPoint(mapData);
        }

    }

    /**
     * Accepts text that, after trimming, is two degree parts joined by one comma with optional
     * spaces around it; each part needs the degree mark and may add minute and second marks. Null
     * gives false.
     */
    private boolean isDegreeFormat(String degreeAddress) {
        if (degreeAddress != null) {
            degreeAddress = degreeAddress.trim();
            String degreeRegEx = "[+-]?.*°(.*′)?(.*″)?";
            return degreeAddress.matches(degreeRegEx + "(\\s)*,(\\s)*" + degreeRegEx);
        } else {
            return false;
        }
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof GisMapPlot;
    }

    public ChartData defaultChartData() {
        return GIS_MAP_DATA;
    }

    /**
     * Returns the same shared sample as defaultChartData, not a fresh empty object.
     */
    public ChartData createNullChartData() {
        return GIS_MAP_DATA;
    }

    /**
     * Scans left to right: the text up to the first checked marker is stored as degreeS, up to the
     * next as minuteS, and the scan stops at the third, storing secondS. Missing pieces count as
     * zero, so pieces 30, 15 and 36 give 30 + 15/60 + 36/3600, about 30.26. A piece that is not a
     * number makes Double.parseDouble throw NumberFormatException.
     */
    private String degree2number(String degreeText) {
        if (degreeText == null) {
            return null;
        } else {
            String degreeS = null;
            String minuteS = null;
            String secondS = null;
            int start = 0;

            for(int end = 0; end < degreeText.length(); ++end) {
                if (degreeText.charAt(end) == 176) {
                    degreeS = degreeText.substring(start, end);
                    start = end + 1;
                } else if (degreeText.charAt(end) == 8242) {
                    minuteS = degreeText.substring(start, end);
                    start = end + 1;
                } else if (degreeText.charAt(end) == 8243) {
                    secondS = degreeText.substring(start, end);
                    break;
                }
            }

            double numberSecond = 0.0D;
            if (secondS != null) {
                numberSecond = Double.parseDouble(secondS) / 3600.0D;
            }

            if (minuteS != null) {
                numberSecond += Double.parseDouble(minuteS) / 60.0D;
            }

            if (degreeS != null) {
                numberSecond += Double.parseDouble(degreeS);
            }

            return Double.toString(numberSecond);
        }
    }

    public boolean isHaveAxis() {
        return false;
    }

    public String getBaiduKey() {
        return this.baiduKey;
    }

    public void setBaiduKey(String baiduKey) {
        this.baiduKey = baiduKey;
    }

    public String getGoogleKey() {
        return this.googleKey;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }

    public Legend getLegend() {
        return null;
    }

    public boolean isSupportDataSeriesAttr() {
        return false;
    }

    public boolean isSupportAddress4Gis() {
        return true;
    }

    public boolean isSupportDataSeriesCondition() {
        return false;
    }

    public boolean isSupportValuePercent() {
        return false;
    }

    public boolean isSupportAnimate() {
        return false;
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The attribute is named "gitType" here and in readXML; both must change together or saved
        // files lose the flag.
        writer.startTAG("GISTYPE").attr("gitType", this.gisType).attr("baiduKey", this.baiduKey).attr("googleKey", this.googleKey).end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a GISTYPE child updates the fields, and a missing gitType attribute reads as false,
        // unlike the constructor default of true. The keys are pushed to GisMapManager on every
        // call, whatever node is being read.
        if (reader.isChildNode() && "GISTYPE".equals(reader.getTagName())) {
            this.setGisType(reader.getAttrAsBoolean("gitType", false));
            this.setBaiduKey(reader.getAttrAsString("baiduKey", ""));
            this.setGoogleKey(reader.getAttrAsString("googleKey", ""));
        }

        GisMapManager manager = GisMapManager.getInstance();
        manager.setBaiduKey(this.baiduKey);
        manager.setGoogleKey(this.googleKey);
    }

    public boolean equals(Object obj) {
        // The address flag is not part of equality; the keys are compared null-safely through
        // ComparatorUtils.
        return obj instanceof GisMapPlot && super.equals(obj) && this.gisType == ((GisMapPlot)obj).isGisType() && ComparatorUtils.equals(this.baiduKey, ((GisMapPlot)obj).getBaiduKey()) && ComparatorUtils.equals(this.googleKey, ((GisMapPlot)obj).getGoogleKey());
    }

    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.GIS;
    }

    public boolean isSupportPlotBackground() {
        return false;
    }

    public String getPlotSmallIconPath() {
        // Icon suffix is 0 when gisType is true and 1 otherwise.
        return this.isGisType() ? "/com/fr/design/images/toolbar/gis/0" : "/com/fr/design/images/toolbar/gis/1";
    }

    public boolean isGisKindLabel() {
        return true;
    }

    public boolean isSupportLegend() {
        return false;
    }

    public String getPlotID() {
        return "FineReportGisChart";
    }

    /**
     * Maps localized labels to the AREA_VALUE, ADDRESS and ADDRESS_NAME formulas, building a new
     * map on each call.
     */
    public HashMap<String, BaseFormula> getHyperLinkEditorMap() {
        HashMap<String, BaseFormula> map = new HashMap();
        map.put(Inter.getLocText("Fine-Engine_Chart_Area_Value"), BaseFormula.createFormulaBuilder().build("AREA_VALUE"));
        map.put(Inter.getLocText("Fine-Engine_Chart_Address"), BaseFormula.createFormulaBuilder().build("ADDRESS"));
        map.put(Inter.getLocText("Fine-Engine_Chart_Address_Name"), BaseFormula.createFormulaBuilder().build("ADDRESS_NAME"));
        return map;
    }

    static {
        GIS_MAP_DATA.addGisMapData(new HashMap(), new HashMap(), true, true);
    }
}
