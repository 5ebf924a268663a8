/*
 * DataPoint holds one chart value at a series and category position, together with its display
 * names, its drawing glyph, its label glyph, an optional style, and the tooltip and hyperlink
 * strings built for it. setValue keeps the raw number, a double copy and a unit-scaled copy, and
 * sets a null flag that label drawing, image-map output and JSON output all check. The tooltip and
 * hyperlink builders store their results in fields, so they must run before toJSONObject or
 * toVanJSONObject if those outputs should carry them. Condition evaluation reaches the point
 * through toResult, which maps a condition's column name to an index, a value or a name.
 */
package com.fr.chart.chartglyph;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.chart.Glyph;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAreaSeries;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineSeries;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Result;
import com.fr.extended.chart.ToHyperlinkJSONHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.js.HyperlinkUtils;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.Format;

public class DataPoint extends SpecialGlyph implements Result {
    private static final long serialVersionUID = -970056669601457244L;
    /**
     * Size of the coordinate buffer handed to PathIterator.currentSegment, whose float form needs
     * room for up to six values (three points of a cubic segment).
     */
    private static final int COODNUM = 6;
    private int categoryIndex;
    private int seriesIndex;
    /**
     * Raw number as passed to setValue, used only to build the JSON string value; the
     * five-argument constructor leaves it at 0.
     */
    private Number originalValue = 0;
    /**
     * Double form of the value; it is 0 when setValue received null.
     */
    private double value;
    /**
     * Value after unit scaling, written by callers through setValueByUnit; setValue resets it to
     * the raw value, so scaling must be applied afterwards.
     */
    private double valueByUnit;
    private double percentValue;
    /**
     * Set by setValue(null) or setValueIsNull; while true, drawLabel draws nothing,
     * getImageMapAreaTag returns an empty tag and the JSON value becomes "-".
     */
    private boolean valueIsNull = false;

    private boolean valueIsInexistence = false;



    private String categoryName;
    private String seriesName;
    private String secondCate;
    private String thirdCate;
    private String categoryOriginalName;
    private String seriesOriginalName;

    private Glyph drawImpl;
    private String tooltip = null;
    /**
     * Filled only on the mobile branch of createDataPointHotHyperLink, and preferred over
     * hyperlink when toVanJSONObject builds the click handler.
     */
    private JSONArray hyperLinkJason;
    /**
     * Either JavaScript link content or the string form of the mobile JSON array, as set by
     * createDataPointHotHyperLink.
     */
    protected String hyperlink = null;
    private String drillUpLink = null;

    private TextGlyph dataLabel;
    private ChartStyle dataPointStyle;

    /**
     * When true, putValueData swaps the axes, putting the category on "y" and the value on "x".
     */
    private boolean isBar = false;

    public DataPoint() {
    }

    public DataPoint(boolean isBar) {
        this.isBar = isBar;
    }

    /**
     * Sets value and valueByUnit directly, but originalValue stays 0 and valueIsNull stays false,
     * so getOriginStringValue4JSON returns the string for 0 rather than this value.
     */
    public DataPoint(int seriesIndex, int categoryIndex, String categoryName, String seriesName, double value) {
        this.seriesIndex = seriesIndex;
        this.categoryIndex = categoryIndex;
        this.categoryName = categoryName;
        this.seriesName = seriesName;

        this.value = value;
        this.valueByUnit = value;
    }
    public JSONArray getHyperLinkJason() {
        return this.hyperLinkJason;
    }
    public void setHyperLinkJason(JSONArray hyperLinkJason) {
        this.hyperLinkJason = hyperLinkJason;
    }
    public String getDrillUpLink() {
        return drillUpLink;
    }

    public void setDrillUpLink(String drillUpLink) {
        this.drillUpLink = drillUpLink;
    }
    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSecondCate(String s) {
        this.secondCate = s;
    }



    public void setThirdCate(String s) {
        this.thirdCate = s;
    }


    public String getSecondCate() {
        return this.secondCate;
    }


    public String getThirdCate() {
        return this.thirdCate;
    }

    /**
     * A null argument sets the null flag and stores 0; a non-null argument does not clear a flag
     * set earlier. Either way, valueByUnit is reset to the new double value.
     */
    public void setValue(Number value) {
        this.originalValue = value;
        if (value == null) {
            setValueIsNull(true);
            this.value = 0d;
        } else {
            this.value = value.doubleValue();
        }
        this.valueByUnit = this.value;
    }

    /**
     * Null values are written as "-", matching putValueData; any other value is converted from the
     * original Number, not the double copy.
     */
    protected String getOriginStringValue4JSON() {
    	return isValueIsNull() ? "-" : CommonUtils.convertNumberStringToString(originalValue);
    }
    public double getValue() {
        return value;
    }

    public void setValueByUnit(double valueByUnit) {
        this.valueByUnit = valueByUnit;
    }

    public double getValueByUnit() {
        return this.valueByUnit;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public double getPercentValue() {
        return this.percentValue;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    public boolean isValueIsNull() {
        return this.valueIsNull;
    }

    public boolean isValueIsInexistence() {
        return valueIsInexistence;
    }

    public void setValueIsInexistence(boolean valueIsInexistence) {
        this.valueIsInexistence = valueIsInexistence;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getCategoryOriginalName() {
        return categoryOriginalName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return this.seriesName;
    }

    public String getSeriesOriginalName() {
        return seriesOriginalName;
    }

    public void setSeriesOriginalName(String seriesOriginalName) {
        this.seriesOriginalName = seriesOriginalName;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getType() {
        return "DataPoint";
    }

    /**
     * A missing condition counts as not matched instead of raising an error.
     */
    public boolean evalWithCondition(Condition condition, Calculator cal) {
        return condition != null && condition.eval(this, cal);
    }

    /**
     * Column names that ConditionKeyType recognises go to the enum switch; any other name falls
     * back to the legacy name matching in toOldResult.
     */
    public Object toResult(CommonCondition condition) {
		ConditionKeyType type = ConditionKeyType.find(condition.getColumnName());
		if (type != null) {
		    return toResult(type);
		}

		return toOldResult(condition);
	}

    /**
     * Both index keys are returned 1-based, but OLD_STEP_INDEX returns the 0-based index: with
     * categoryIndex 2, CATEGORY_INDEX yields 3 and OLD_STEP_INDEX yields 2. Unknown keys return
     * the point itself.
     */
    protected Object toResult(ConditionKeyType type) {
        switch (type) {
            case CATEGORY_INDEX:
                return categoryIndex + 1;
            case SERIES_INDEX:
                return seriesIndex + 1;
            case VALUE:
                return value;
            case CATEGORY_NAME:
                return categoryName;
            case SERIES_NAME:
                return seriesName;

            case OLD_AREA_NAME:
                return categoryName;
            case OLD_STEP_NAME:
                return categoryName;
            case OLD_AREA_VALUE:
                return value;
            case OLD_PROJECT_ID:
                return seriesName;
            case OLD_STEP_INDEX:
                return categoryIndex;
            default: {
                return this;
            }
        }
    }

    @Deprecated
    public Object toOldResult(CommonCondition condition) {
        String columnName = condition.getColumnName();
        if (ComparatorUtils.equals(columnName, ChartConstants.CATEGORY_INDEX)
                || ArrayUtils.contains(ChartConstants.getCagoryIndexKeys(), columnName)) {
            return new Integer(categoryIndex + 1);
        } else if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX)
                || ArrayUtils.contains(ChartConstants.getSeriesIndexKeys(), columnName)) {
            return new Integer(seriesIndex + 1);
        } else if (isUseValue(columnName)) {
            return new Double(value);
        } else if (isUseCateName(columnName)) {
            return categoryName;
        } else if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_NAME)
                || ArrayUtils.contains(ChartConstants.getSeriesNameKeys(), columnName)) {
            return seriesName;

        } else if (ComparatorUtils.equals(columnName, ChartConstants.PROJECT_ID)
                || ArrayUtils.contains(ChartConstants.getProjectIdKeys(), columnName)) {
            return seriesName;
        } else if (ComparatorUtils.equals(columnName, ChartConstants.STEP_INDEX)
                || ArrayUtils.contains(ChartConstants.getStepIndexKyes(), columnName)) {
            // The legacy step index stays 0-based, unlike the category and series indexes above,
            // which add 1.
            return new Integer(categoryIndex);
        }
        return this;
    }

    /**
     * True for the plain and area value constant names and for any name in either value key list.
     */
    private boolean isUseValue(String columnName) {
        return ComparatorUtils.equals(columnName, ChartConstants.VALUE)
                || ComparatorUtils.equals(columnName, ChartConstants.AREA_VALUE)
                || ArrayUtils.contains(ChartConstants.getValueKeys(), columnName)
                || ArrayUtils.contains(ChartConstants.getAreaValueKeys(), columnName);
    }

    /**
     * Category, area and step names all resolve to the category name.
     */
    private boolean isUseCateName(String columnName) {
        return ComparatorUtils.equals(columnName, ChartConstants.CATEGORY_NAME)
                || ComparatorUtils.equals(columnName, ChartConstants.AREA_NAME)
                || ComparatorUtils.equals(columnName, ChartConstants.STEP_NAME)
                || ArrayUtils.contains(ChartConstants.getStepNameKeys(), columnName)
                || ArrayUtils.contains(ChartConstants.getCategoryNameKeys(), columnName)
                || ArrayUtils.contains(ChartConstants.getAreaNamesKeys(), columnName);
    }

    /**
     * Hook for subclasses; the base version returns exactly the parameters from
     * getPureParameters4Labels.
     */
    public ParameterProvider[] getParameters4Labels(AttrContents attrContent) {
        return getPureParameters4Labels(attrContent);
    }

    /**
     * Value is formatted from valueByUnit, not the raw value. PERCENT goes through
     * getPercentParaString, which dereferences attrContent, so attrContent must not be null here
     * even though getValueParaString accepts null.
     */
    public ParameterProvider[] getPureParameters4Labels(AttrContents attrContent) {
        return new ParameterProvider[]{
                new Parameter("Category", getCategoryName()),
                new Parameter("Series", getSeriesName()),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("PERCENT", getPercentParaString(attrContent)),
                new Parameter("Value", getValueParaString(getValueByUnit(), attrContent))
        };
    }

    /**
     * Uses the label's own format when one is configured; otherwise it falls back to the library's
     * plain number-to-string conversion.
     */
    protected String getValueParaString(double currentValueByUnit, AttrContents attrContent) {
        if (attrContent != null && attrContent.getFormat() != null) {
            return Utils.objectToString(attrContent.getFormat().format((new Double(currentValueByUnit))));
        } else {
            return StableUtils.convertNumberStringToString(Double.valueOf(currentValueByUnit), true);
        }
    }

    /**
     * Builds the tooltip only when the series label template is non-empty, and stores it with
     * setTooltip; otherwise it returns "" and leaves the stored tooltip unchanged. The shown value
     * is the raw value from getValue, not valueByUnit.
     */
    public String createHotTooltip(AttrContents attrContent) {
        String toolTip = "";
        if (attrContent != null
                && StringUtils.isNotEmpty(attrContent.getSeriesLabel())) {
            String seriesLabel = attrContent.getSeriesLabel();
            String cateName = this.categoryName;
            // Extra category levels are prepended, secondCate first and then thirdCate. For
            // example, category "Q1", secondCate "East" and thirdCate "North" give "North East
            // Q1".
            if (StringUtils.isNotEmpty(secondCate)) {
                cateName = secondCate + " " + cateName;
            }
            if (StringUtils.isNotEmpty(thirdCate)) {
                cateName = thirdCate + " " + cateName;
            }
            if (StringUtils.isNotEmpty(seriesName)) {
                toolTip += seriesName + AttrContents.RelineSeparation;
            }
            // With both ${VALUE} and ${PERCENT} in the template and series "S1", the result is
            // "S1", a line separator, the category line, a separator, then "value, percent". The
            // ${PERCENT}-only case drops the value, and a template with neither placeholder yields
            // only the series line.
            if (containsPara(seriesLabel, "${VALUE}")) {
                if (containsPara(seriesLabel, "${PERCENT}")) {
                    if (StringUtils.isNotEmpty(cateName)) {
                        toolTip += cateName + AttrContents.RelineSeparation;
                    }
                    toolTip += getValueParaString(getValue(), attrContent) + ", " + getPercentParaString(attrContent);
                } else {
                    if (StringUtils.isNotEmpty(cateName)) {
                        toolTip += cateName + AttrContents.RelineSeparation;
                    }
                    toolTip += getValueParaString(getValue(), attrContent);
                }
            } else {
                if (containsPara(seriesLabel, "${PERCENT}")) {
                    if (StringUtils.isNotEmpty(cateName)) {
                        toolTip += cateName + AttrContents.RelineSeparation;
                    }
                    toolTip += getPercentParaString(attrContent);
                }
            }
            setTooltip(toolTip);
        }
        return toolTip;
    }

    /**
     * First binds this point's parameters from getParas4Hyperlink into every link's JavaScript,
     * then renders the group. Mobile devices get a JSON array, which is kept in hyperLinkJason;
     * other devices get JavaScript link content. repository must not be null, because getDevice is
     * called on it.
     */
    public String createDataPointHotHyperLink(NameJavaScriptGroup nameJavascriptGroup, Repository repository) {
        if (nameJavascriptGroup != null) {
            int linksSize = nameJavascriptGroup.size();
            for (int i = 0; i < linksSize; i++) {
                JavaScript js = nameJavascriptGroup.getNameHyperlink(i).getJavaScript();
                if (js != null) {
                    ToHyperlinkJSONHelper.dealParameter4Hyperlink(js.getParameters(), repository, getParas4Hyperlink());
                }
            }
            String hotHyperlink = null;
            try {
                if (repository.getDevice().isMobile()) {
                    hyperLinkJason=ToHyperlinkJSONHelper.hyperlinkGroupToJSONInMobile(nameJavascriptGroup, repository);
                    hotHyperlink = hyperLinkJason.toString();
                } else {
                    hotHyperlink = HyperlinkUtils.writeJSLinkContent(nameJavascriptGroup, repository);
                }
                setHyperlink(hotHyperlink);
            } catch (JSONException jsonExc) {
                FineLoggerFactory.getLogger().error("Error in HyperLink", jsonExc);
            }
            return hotHyperlink;
        }
        return null;
    }
    /**
     * Follows the same steps as createDataPointHotHyperLink, but binds getDrillUpParas4Hyperlink,
     * stores into drillUpLink, and does not keep the mobile JSON array.
     */
    public String createDataPointDrillUpHyperLink(NameJavaScriptGroup nameJavascriptGroup, Repository repository) {
        if (nameJavascriptGroup != null) {
            int linksSize = nameJavascriptGroup.size();
            for (int i = 0; i < linksSize; i++) {
                JavaScript js = nameJavascriptGroup.getNameHyperlink(i).getJavaScript();
                if (js != null) {
                    ToHyperlinkJSONHelper.dealParameter4Hyperlink(js.getParameters(), repository, getDrillUpParas4Hyperlink());
                }
            }
            String jumpToLink = null;
            try {
                if (repository.getDevice().isMobile()) {
                    jumpToLink = ToHyperlinkJSONHelper.hyperlinkGroupToJSONInMobile(nameJavascriptGroup, repository).toString();
                } else {
                    jumpToLink = HyperlinkUtils.writeJSLinkContent(nameJavascriptGroup, repository);
                }
                setDrillUpLink(jumpToLink);
            } catch (JSONException jsonExc) {
                FineLoggerFactory.getLogger().error("Error in HyperLink", jsonExc);
            }
            return jumpToLink;
        }
        return null;
    }

    /**
     * The base point supplies no drill-up parameters and returns null; subclasses override this to
     * provide them.
     */
    public NameSpace getDrillUpParas4Hyperlink() {
        return null;
    }


    /**
     * Plain substring test; null for either argument means not contained.
     */
    protected boolean containsPara(String seriesLabel, String para) {
        return seriesLabel != null && para != null && seriesLabel.indexOf(para) != -1;
    }

    /**
     * If the label has no percent format, a "#.##%" default is created and written back into
     * attrContent, so later calls reuse it. With that default, a percent value of 0.5 prints as
     * "50%".
     */
    protected String getPercentParaString(AttrContents attrContent) {
        Format percentFormat = attrContent.getPercentFormat();
        if (percentFormat == null) {
            percentFormat = new CoreDecimalFormat(new DecimalFormat("#.##%"), "#.##%");
            attrContent.setPercentFormat(percentFormat);
        }
        return percentFormat.format(Double.valueOf(Utils.doubleToString(getPercentValue())));
    }

    /**
     * Unlike the label parameters, hyperlink parameters use the original category and series names
     * and the raw value, not valueByUnit.
     */
    public NameSpace getParas4Hyperlink() {
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("CATEGORY", getCategoryOriginalName()),
                new Parameter("SERIES", getSeriesOriginalName()),
                new Parameter("BR", AttrContents.RelineSeparation),
                new Parameter("VALUE", new Double(value))
        });
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public Glyph getDrawImpl() {
        return this.drawImpl;
    }

    public void setDataLabel(TextGlyph dt) {
        this.dataLabel = dt;
    }

    public TextGlyph getDataLabel() {
        return this.dataLabel;
    }

    /**
     * Replaces any existing draw glyph with a ShapeGlyph that wraps the given shape.
     */
    public void setShape(Shape s) {
        drawImpl = new ShapeGlyph(s);
    }

    /**
     * Returns null when no draw glyph has been set.
     */
    public Shape getShape() {
        return drawImpl == null ? null : drawImpl.getShape();
    }

    /**
     * The point's own glyph is skipped when its style asks to avoid the origin draw. The style is
     * painted afterwards, so it sits on top of the glyph.
     */
    public void draw(Graphics g, int x) {
        if ((dataPointStyle == null || !dataPointStyle.isAvoidOriginDraw()) && drawImpl != null) {
            drawImpl.draw(g, x);
        }
        if (dataPointStyle != null) {
            dataPointStyle.paintStyle(g);
        }
    }

    public ChartStyle getDataPointStyle() {
        return dataPointStyle;
    }

    public void setDataPointStyle(ChartStyle dataPointStyle) {
        this.dataPointStyle = dataPointStyle;
    }

    /**
     * Null-valued points never draw a label, even when a label glyph exists.
     */
    public void drawLabel(Graphics g, int x) {
        if (valueIsNull) {
            return;
        }
        if (this.dataLabel != null) {
            this.dataLabel.draw(g, x);
        }
    }

    public void setIndividualLabelText(String value, AttrContents para) {

    }

    /**
     * Returns an empty tag when the chart, plot bounds, draw glyph or shape is missing, or when
     * the value is null. Shape coordinates are shifted by the plot's top-left corner to get image
     * coordinates.
     */
    public Tag getImageMapAreaTag(ChartGlyph chart) {
        if (chart == null || chart.getPlotGlyph() == null || chart.getPlotGlyph().getBounds() == null
                || this.isValueIsNull() || this.getDrawImpl() == null || this.getShape() == null) {
            return new Tag();
        }

        int offsetX = (int) chart.getPlotGlyph().getBounds().getX();
        int offsetY = (int) chart.getPlotGlyph().getBounds().getY();
        Tag mapArea = new Tag("area");
        mapArea.attr("shape", getShapeType());
        mapArea.attr("coords", getShapeCoords(offsetX, offsetY));
        mapArea.attr("alt", "");
        return mapArea;
    }

    /**
     * Rectangles map to the HTML "rect" area type; every other shape is written as a polygon.
     */
    private String getShapeType() {
        if (this.getShape() instanceof Rectangle2D) {
            return "rect";
        } else {
            return "poly";
        }
    }

    private String getShapeCoords(int offsetX, int offsetY) {
        if (this.getShape() instanceof Rectangle2D) {
            return getRectCoords((Rectangle2D) this.getShape(), offsetX, offsetY);
        } else {
            return getPolyCoords(this.getShape(), offsetX, offsetY);
        }
    }

    /**
     * The top-left corner is pulled out by 2 pixels, and the far corner is computed from that
     * shifted corner. For example, a rectangle at (10, 20) with size 30×4 and offset (5, 5) gives
     * "13,23,45,29".
     */
    private String getRectCoords(Rectangle2D rectangle, int offsetX, int offsetY) {
        if (rectangle == null) {
            throw new IllegalArgumentException("Null 'rectangle' argument.");
        }
        int x1 = (int) rectangle.getX() + offsetX - 2;
        int y1 = (int) rectangle.getY() + offsetY - 2;

        int x2 = x1 + (int) rectangle.getWidth() + 2;
        int y2 = y1 + (int) rectangle.getHeight() + 2;

        if (x2 == x1) {
            x2 = x2 + 2;
        }
        if (y2 == y1) {
            y2 = y2 + 2;
        }
        return x1 + "," + y1 + "," + x2 + "," + y2;
    }

    /**
     * Uses a flattening iterator with flatness 1.0, so curves become line segments and each
     * segment contributes only its first point pair. A close segment writes no coordinates, so it
     * repeats the previous point. Values are truncated to int after the offset is added.
     */
    private String getPolyCoords(Shape shape, int offsetX, int offsetY) {
        if (shape == null) {
            throw new IllegalArgumentException("Null 'shape' argument.");
        }
        StringBuffer poly = new StringBuffer();
        boolean first = true;
        float coo[] = new float[COODNUM];
        PathIterator pi = shape.getPathIterator(null, 1.0d);
        for (; !pi.isDone(); pi.next()) {
            pi.currentSegment(coo);
            if (first) {
                first = false;
                poly.append((int) coo[0] + offsetX);
                poly.append(',').append((int) coo[1] + offsetY);
            } else {
                poly.append(',');
                poly.append((int) coo[0] + offsetX);
                poly.append(',');
                poly.append((int) coo[1] + offsetY);
            }
        }
        return poly.toString();
    }

    /**
     * Equality covers the names, the label glyph, the draw glyph, both indexes, the percent value
     * and the null flag. It ignores value, valueByUnit, the tooltip and the hyperlinks.
     */
    public boolean equals(Object obj) {
        return (obj instanceof DataPoint &&
                ComparatorUtils.equals(((DataPoint) obj).categoryName, categoryName)
                && ComparatorUtils.equals(((DataPoint) obj).dataLabel, dataLabel)
                && ComparatorUtils.equals(((DataPoint) obj).drawImpl, drawImpl)
                && ComparatorUtils.equals(((DataPoint) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((DataPoint) obj).secondCate, secondCate)
                && ComparatorUtils.equals(((DataPoint) obj).thirdCate, thirdCate)
                && ((DataPoint) obj).seriesIndex == seriesIndex
                && ((DataPoint) obj).categoryIndex == categoryIndex
                && ((DataPoint) obj).percentValue == percentValue
                && ((DataPoint) obj).valueIsNull == valueIsNull);
    }

    /**
     * Copies the label and draw glyphs, while the other reference fields, such as the style and
     * hyperLinkJson, stay shared with the original after super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        DataPoint cmp = (DataPoint) super.clone();
        if (dataLabel != null) {
            cmp.dataLabel = (TextGlyph) dataLabel.clone();
        }
        if (drawImpl != null) {
            cmp.drawImpl = (Glyph) drawImpl.clone();
        }
        return cmp;
    }

    /**
     * Looks up a matching condition through the existing-or-default lookup and lets it write its
     * own keys straight into jo; if none is found, jo is unchanged.
     */
    protected void putDataPointConditionAttrWidthDefault(ConditionCollection conditionCollection,
                                                         Class conditionClass, JSONObject jo, Repository reportRepository)
            throws JSONException {
        DataSeriesCondition dc = conditionCollection.getExitedDataSeriesCondition(conditionClass, this);
        if (dc != null)
                dc.putVanJSONConfig(jo, reportRepository);
    }

    /**
     * Same as the method above, but only custom conditions that match this point are used.
     */
    protected void putDataPointConditionAttr(ConditionCollection conditionCollection, Class conditionClass,
                                             JSONObject jo, Repository reportRepository) throws JSONException {
        DataSeriesCondition dc = conditionCollection.getCustomDataSeriesCondition(conditionClass, this);
        if (dc != null)
         dc.putVanJSONConfig(jo, reportRepository);
    }

    /**
     * Variant that nests the condition's whole JSON under the given key instead of merging it into
     * jo.
     */
    protected void putDataPointConditionAttr(ConditionCollection conditionCollection, Class conditionClass,
                                             JSONObject jo, String key, Repository reportRepository) throws JSONException {
        DataSeriesCondition dc = conditionCollection.getCustomDataSeriesCondition(conditionClass, this);
        if (dc != null){
            jo.put(key, dc.toVanJSONObject(reportRepository));
        }
    }

    /**
     * Builds the base point JSON with category scale 1.0 and an empty category, then adds area and
     * line series settings from the chart-level collection.
     */
    public JSONObject toVanJSONObject(ConditionCollection propDataCollection, ConditionCollection chartConditionCollection,
                                      double rightUnit, Repository reportRepository) throws JSONException {
        JSONObject jo = toVanJSONObject(propDataCollection, 1.0, rightUnit, reportRepository, StringUtils.EMPTY);
        putDataPointConditionAttrWidthDefault(chartConditionCollection, AttrAreaSeries.class, jo, reportRepository);
        putDataPointConditionAttrWidthDefault(chartConditionCollection, AttrLineSeries.class, jo, reportRepository);
        return jo;
    }

    protected void putLabelSeriesConditionAttr(ConditionCollection conditionCollection, JSONObject jo, Repository reportRepository, String category) throws JSONException {
        DataSeriesCondition dc = conditionCollection.getCustomDataSeriesCondition(AttrContents.class, this);
        if (dc != null)
            jo.put("dataLabels", ((AttrContents) dc).toVanJSONObject(reportRepository, category));
    }

    /**
     * Writes the value pair first, then background, border, alpha, labels and marker from custom
     * conditions, and finally the click behaviour.
     */
    public JSONObject toVanJSONObject(ConditionCollection propDataCollection, double categoryScale, double rightUnit, Repository reportRepository, String category) throws JSONException {
        JSONObject jo = JSONObject.create();
        putValueData(jo, categoryScale, rightUnit);
        putDataPointConditionAttr(propDataCollection, AttrBackground.class, jo, reportRepository);
        putDataPointConditionAttr(propDataCollection, AttrBorder.class, jo, reportRepository);
        putDataPointConditionAttr(propDataCollection, AttrAlpha.class, jo, reportRepository);
        putLabelSeriesConditionAttr(propDataCollection, jo, reportRepository, category);
        putDataPointConditionAttr(propDataCollection, AttrMarkerType.class, jo, "marker", reportRepository);

        // A mobile JSON hyperlink takes precedence over the script hyperlink; if neither is set,
        // no click handler is added.
        if(this.getHyperLinkJason()!=null){
        	jo.put("jsonHyperlink", this.getHyperLinkJason());
        }else if(this.hyperlink != null){
            // The stored hyperlink text is inserted unchanged into the handler's source as an
            // argument to FR.doHyperlink.
            jo.put("onClick", "function(e){ window.FR && FR.doHyperlink(e, " + this.hyperlink +", true);}");
        }

        return jo;
    }

    /**
     * The value is divided by rightUnit: value 1500 with rightUnit 1000 is written as 1.5.
     * categoryScale is accepted but not used here, and null values are written as "-".
     */
    protected void putValueData(JSONObject jo, double categoryScale, double rightUnit) throws JSONException {
        jo.put(this.isBar ? "y" : "x", this.categoryName);
        jo.put(this.isBar ? "x" : "y", valueIsNull ? "-" : value / rightUnit);
    }

    @Override
    public JSONObject toJSONObject(Repository reportRepository) throws JSONException {
		// Delegates with a fresh default ChartWebPara.
		return toJSONObject(reportRepository, new ChartWebPara());
	}

    /**
     * Extends the superclass JSON with the point's fields. The label, hyperlink, mobile hyperlink
     * JSON and tooltip are added only when they are non-null, so any hyperlink or tooltip builders
     * must run first.
     */
    public JSONObject toJSONObject(Repository reportRepository, ChartWebPara chartWebPara) throws JSONException {

        JSONObject jo = super.toJSONObject(reportRepository);
        jo.put("categoryIndex", this.categoryIndex);
        jo.put("categoryName", this.categoryName);
        jo.put("value", this.value);
        jo.put("valueByUnit", this.getValueByUnit());
        jo.put("percentValue", this.percentValue);
        jo.put("valueIsNull", this.valueIsNull);
        jo.put("seriesIndex", this.seriesIndex);
        jo.put("seriesName", this.seriesName);
        jo.put("categoryOriginalName", this.categoryOriginalName);
        jo.put("secondCate", this.secondCate);
        jo.put("thirdCate", this.thirdCate);
        if (this.dataLabel != null) {
            jo.put("dataLabel", dataLabel.toJSONObject(reportRepository));
        }
        if (this.hyperlink != null) {
            jo.put("hyperlink", this.hyperlink);
        }
        if(this.hyperLinkJason!=null){
        	jo.put("hyperLinkJason", this.hyperLinkJason);
        }
        if (this.tooltip != null) {
            jo.put("tooltip", this.tooltip);
        }
        if (this.drawImpl != null && this.drawImpl instanceof ShapeGlyph) {
            ShapeGlyph sg = (ShapeGlyph) this.drawImpl;
        }

        return jo;
    }
}
