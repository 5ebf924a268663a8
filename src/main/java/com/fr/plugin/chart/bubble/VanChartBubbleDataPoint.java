/*
 * Represents one bubble chart data point and switches between two behaviors with the forceBubble
 * flag. Force bubble points use category-and-series plus value-and-percent labels, 1-based index
 * condition results and normal XY JSON. Other points use scatter labels, the scatter parent's
 * condition results and numeric XY JSON. Label drawing saves the data label's text attribute, lets
 * a helper draw two lines of text under a temporary attribute, then restores the saved one.
 */
package com.fr.plugin.chart.bubble;

import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.data.condition.CommonCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.scatter.VanChartScatterDataPoint;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.stable.ArrayUtils;

import java.awt.Graphics;

public class VanChartBubbleDataPoint extends VanChartScatterDataPoint {
    /**
     * Defaults to false, so a point behaves like a scatter bubble until setForceBubble(true) is
     * called.
     */
    private boolean forceBubble = false;

    public boolean isForceBubble() {
        return forceBubble;
    }

    public void setForceBubble(boolean forceBubble) {
        this.forceBubble = forceBubble;
    }

    @Override
    public void drawAutoFontLabelText(TextGlyph glyph, Graphics g, int minFontSize) {
        // The helpers replace the data label's TextAttr with a fresh one; restoring tempTA
        // afterwards leaves the label with its original attribute for later use.
        String absLabelText = this.getDataLabel().getText();
        TextAttr tempTA = this.getDataLabel().getTextAttr();
        if (isForceBubble()) {
            drawLabelText(g, minFontSize, absLabelText);
        } else {
            drawScatterLabelText(g, minFontSize, absLabelText);
        }
        this.getDataLabel().setTextAttr(tempTA);
    }

    private void drawLabelText(Graphics g, int minFontSize, String absLabelText) {
        // When the point has no label attribute of its own, the default label's content is used;
        // the first line gets category and series text, the second value and percent.
        String firstLabelText = VanChartAttrHelper.getCateAndSeries(label == null ? defaultAttrLabel.getContent() : label.getContent(), this);
        String secondLabelText = VanChartAttrHelper.getValueAndPercent(label == null ? defaultAttrLabel.getContent() : label.getContent(), this);
        TextAttr tempTA = new TextAttr();
        this.getDataLabel().setTextAttr(tempTA);
        FRFont firstLabelFont = isOutside() ? getOutSideCateAndSeriesFont() : getInSideCateAndSeriesFont();
        FRFont secondLabelFont = isOutside() ? getOutSideValueAndPercentFont() : getInSideValueAndPercentFont();
        // Both lines share tempTA and the same absolute label text; only the string and the font
        // differ.
        drawTextWithFont(absLabelText, tempTA, firstLabelText, firstLabelFont, g, minFontSize);
        drawTextWithFont(absLabelText, tempTA, secondLabelText, secondLabelFont, g, minFontSize);
    }

    private void drawScatterLabelText(Graphics g,int minFontSize, String absLabelText) {
        // Scatter variant: the first line is the series text, the second the X, Y and size text,
        // with the same fallback to the default label when label is null.
        String firstLabelText = VanChartAttrHelper.getScatterSeries(label == null ? defaultAttrLabel.getContent() : label.getContent(), this);
        String secondLabelText = VanChartAttrHelper.getScatterXAndYAndSize(label == null ? defaultAttrLabel.getContent() : label.getContent(), this);
        TextAttr tempTA = new TextAttr();
        this.getDataLabel().setTextAttr(tempTA);
        FRFont firstLabelFont = isOutside() ? getOutSideCateAndSeriesFont() : getInSideCateAndSeriesFont();
        FRFont secondLabelFont = isOutside() ? getOutSideValueAndPercentFont() : getInSideValueAndPercentFont();
        drawTextWithFont(absLabelText, tempTA, firstLabelText, firstLabelFont, g, minFontSize);
        drawTextWithFont(absLabelText, tempTA, secondLabelText, secondLabelFont, g, minFontSize);
    }

    @Override
    protected Object toResult(ConditionKeyType key) {
        // Indices are returned 1-based, so category index 0 gives 1; any key not listed returns
        // the point itself rather than a value.
        if (isForceBubble()) {
            switch (key) {
                case CATEGORY_INDEX:
                    return this.getCategoryIndex() + 1;
                case SERIES_INDEX:
                    return this.getSeriesIndex() + 1;
                case VALUE:
                    return this.getValue();
                case CATEGORY_NAME:
                    return this.getCategoryName();
                case SERIES_NAME:
                    return this.getSeriesName();
                default:
                    return this;
            }
        }
        return super.toResult(key);
    }

    @Override
    public Object toOldResult(CommonCondition condition) {
        if (isForceBubble()) {
            // Branches are tried in order and the first match wins; each key is compared to one
            // constant and to its alias array, so a key found in getSeriesIndexKeys returns the
            // series index plus 1.
            String oldConditionKey = condition.getColumnName();
            if (ComparatorUtils.equals(oldConditionKey, ChartConstants.CATEGORY_INDEX) || ArrayUtils.contains(ChartConstants.getCagoryIndexKeys(), oldConditionKey)) {
                return this.getCategoryIndex() + 1;
            } else if (ComparatorUtils.equals(oldConditionKey, ChartConstants.SERIES_INDEX) || ArrayUtils.contains(ChartConstants.getSeriesIndexKeys(), oldConditionKey)) {
                return this.getSeriesIndex() + 1;
            } else if (isUseValue(oldConditionKey)) {
                return this.getValue();
            } else if (isUseCateName(oldConditionKey)) {
                return this.getCategoryName();
            } else if (ComparatorUtils.equals(oldConditionKey, ChartConstants.SERIES_NAME) || ArrayUtils.contains(ChartConstants.getSeriesNameKeys(), oldConditionKey)) {
                return this.getSeriesName();
            } else {
                return this;
            }
        }
        return super.toOldResult(condition);
    }

    private boolean isUseCateName(String oldConditionKey) {
        return ComparatorUtils.equals(oldConditionKey, ChartConstants.CATEGORY_NAME) || ArrayUtils.contains(ChartConstants.getCategoryNameKeys(), oldConditionKey);
    }

    @Override
    public boolean isOutside() {
        return false;
    }

    @Override
    protected void addXYJSON(JSONObject xyJsonObject) throws JSONException {
        // Force bubble points write normal XY values, and all others write numeric XY values.
        if (isForceBubble()) {
            addNormalXYJSON(xyJsonObject);
        } else {
            addNumberXYJSON(xyJsonObject);
        }
    }

}
