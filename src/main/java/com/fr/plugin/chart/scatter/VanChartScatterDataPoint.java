/*
 * Scatter data point that takes X from the category name, Y from the value, and its size from the
 * size value. It resolves condition keys to these values, for both the newer ConditionKeyType keys
 * and the older column names. It draws the data label in two passes with separate fonts for the
 * series part and the X/Y/size part, exposes the values as hyperlink parameters, and builds
 * tooltip JSON with a numeric x and an added size. A point with a null category name or a null
 * value yields no JSON.
 */
package com.fr.plugin.chart.scatter;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.data.condition.CommonCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.line.VanChartLineDataPoint;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;

public class VanChartScatterDataPoint extends VanChartLineDataPoint {

    private static final long serialVersionUID = -7198809115831695586L;
    public static final String X = "X";
    public static final String Y = "Y";


    protected Object toResult(ConditionKeyType keyType) {
        // VALUE resolves to the bubble size, not to Y. X returns the raw category name string, the
        // series index is 1-based, and an unmatched key returns the point itself.
        switch (keyType) {
            case SERIES_INDEX:
                return this.getSeriesIndex() + 1;
            case Y:
                return this.getValue();
            case VALUE:
                return this.getSizeValue();
            case X:
                return this.getCategoryName();
            case SERIES_NAME:
                return this.getSeriesName();
            default:
                return this;
        }
    }

    /**
     * 兼容旧版条件中的列名
     */
    public Object toOldResult(CommonCondition commonCondition) {
        String columnName = commonCondition.getColumnName();
        // Checks run in this order: series index, Y, value, X, series name. A column name that
        // matches more than one key takes the first match.
        if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_INDEX) ||
                ArrayUtils.contains(ChartConstants.getSeriesIndexKeys(), columnName)) {
            // Series indexes are 1-based for conditions, so index 0 yields 1.
            return this.getSeriesIndex() + 1;
        }  else if (isUseY(columnName)) {
            return this.getValue();
        } else if (isUseValue(columnName)) {
            return this.getSizeValue();
        } else if (isUseX(columnName)) {
            // Unlike toResult, old conditions get x as a double. A category name that is null or
            // not numeric yields null.
            Number xValue = Utils.string2Number(this.getCategoryName());
            return xValue == null ? null : xValue.doubleValue();
        } else if (ComparatorUtils.equals(columnName, ChartConstants.SERIES_NAME) ||
                ArrayUtils.contains(ChartConstants.getSeriesNameKeys(), columnName)) {
            return this.getSeriesName();
        } else {
            return this;
        }
    }

    /**
     * 判断当前条件是否使用$(value)
     */
    protected boolean isUseValue(String columnName) {
        return ComparatorUtils.equals(columnName, ChartConstants.VALUE) ||
                ArrayUtils.contains(ChartConstants.getValueKeys(), columnName);
    }

    /**
     * 判断当前条件是否使用$(Y)
     */
    protected boolean isUseY(String columnName) {
        // Only the exact name "Y" matches; unlike the value keys, there is no alias list.
        return ComparatorUtils.equals(columnName, Y);
    }


    private boolean isUseX(String columnName) {
        return ComparatorUtils.equals(columnName, X);
    }

    @Override protected void drawAutoFontLabelText(TextGlyph dataSeriesLabel, Graphics target, int isHight) {
        String allFormat = getDataLabel().getText();
        TextAttr originalAttr = getDataLabel().getTextAttr();
        // The label content comes from label, or from defaultAttrLabel when label is null. It is
        // split into a series part and an X/Y/size part.
        String seriesText = VanChartAttrHelper.getScatterSeries(label == null ? defaultAttrLabel.getContent() : label.getContent(), this);
        String categoryValueText = VanChartAttrHelper.getScatterXAndYAndSize(label == null ? defaultAttrLabel.getContent() : label.getContent(), this);

        TextAttr tempAttr = new TextAttr();
        // A temporary TextAttr replaces the label's attribute so each pass can set its own font
        // without changing the original.
        getDataLabel().setTextAttr(tempAttr);

        FRFont delegateFont = isOutside() ? getOutSideCateAndSeriesFont() : getInSideCateAndSeriesFont();
        FRFont categoryValueFont = isOutside() ? getOutSideValueAndPercentFont() : getInSideValueAndPercentFont();

        // The series text is drawn first, then the X/Y/size text, both onto the same target. Each
        // pass is skipped if its text is empty or does not appear in the full label format.
        drawTextWithFont(allFormat, tempAttr, seriesText, delegateFont, target, isHight);

        drawTextWithFont(allFormat, tempAttr, categoryValueText, categoryValueFont, target, isHight);

        // The original attribute is put back so later draws of this label use it again.
        getDataLabel().setTextAttr(originalAttr);
    }

    protected void drawTextWithFont(String allFormat, TextAttr tempAttr, String attrText, FRFont font, Graphics target, int isHight) {
        if (StringUtils.isNotEmpty(attrText) && StringUtils.contains(allFormat, attrText)) {
            tempAttr.setFRFont(font);
            getDataLabel().setText(attrText);
            getDataLabel().draw(target, isHight);
        }
    }

    public Color getDataPointBackgroundColor() {
        // The point's background color is its marker's background color.
        return getMarkerBackgroundColor();
    }

    /**
     * 数据点一些值封装到参数列表中, 供URL，超链，条件等使用
     */
    public NameSpace getParas4Hyperlink() {
        // X and CATEGORY can differ: X is the category name and CATEGORY the original category
        // name. Y passes getValue() as it is, while VALUE boxes the same value as a Double.
        return ParameterMapNameSpace.create(new ParameterProvider[]{
                new Parameter("SERIES", getSeriesOriginalName()),
                new Parameter(X, this.getCategoryName()),
                new Parameter(Y, this.getValue()),
                new Parameter("SIZE", this.getSizeValue()),
                new Parameter("CATEGORY", this.getCategoryOriginalName()),
                new Parameter("VALUE", new Double(this.getValue()))
        });
    }

    protected boolean nullJSON() {
        return false;
    }

    /**
     * tooltip的数据点的内容
     */
    public JSONObject toJSONObject(Repository repo, ChartWebPara chartWebPara) throws JSONException {
        // Returns null instead of a JSON object when the point has no category name or no value.
        if (this.getCategoryName() == null || this.isValueIsNull()) {
            return null;
        }

        JSONObject scatterPointJO = super.toJSONObject(repo, chartWebPara);

        // Size is added after the parent builds its object, as the original string form of the
        // size value.
        scatterPointJO.put("size", getOriginStringSizeValue4JSON());

        return scatterPointJO;

    }

    /**
     * 是否要合并横坐标相同的数据点
     */
    public boolean checkSameCategoryName() {
        // Always false, so points that share an X value are not merged.
        return false;
    }

    protected void addXYJSON(JSONObject scatterPointJo) throws JSONException {
        addNumberXYJSON(scatterPointJo);
    }

    protected void addNumberXYJSON(JSONObject scatterPointJo) throws JSONException {
        scatterPointJo.put("originalSeries", getSeriesOriginalName());

        // x is sent as a number when the category name parses, and as "-" otherwise: "3.5" gives
        // 3.5, while null or non-numeric text gives "-".
        Number xValue = Utils.string2Number(this.getCategoryName());
        scatterPointJo.put("x", xValue == null ? "-" : xValue.doubleValue());
        // y uses the original string form of the value.
        scatterPointJo.put("y", getOriginStringValue4JSON());
    }
}
