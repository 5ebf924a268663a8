/*
 * Tracks the chart and pixel size a picture should be rendered for, and whether the chart's render
 * options have changed since the dirty flag was last cleared. updateAttr stores the chart and
 * size, builds the local option JSON, and raises the dirty flag when its text differs from the
 * stored copy. Callers read isDirty and call reset after acting on it.
 */
package com.fr.plugin.chart.vanchart.imgevent;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.vanchart.BackgroundImageParam;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.stable.FCloneable;

import java.io.Serializable;

/**
 * 负责图片参数
 */
public class ImageAttr implements Serializable, FCloneable {
    private int width;
    private int height;
    // 所有的参数，用来判断是否需要更新本地数据
    private JSONObject option = null;
    /**
     * Once set, this stays true until reset or setOptionDirty clears it, because updateAttr never
     * lowers it when the options match.
     */
    private boolean isOptionDirty = false;
    // 显示图片所需的图表对象
    private transient VanChartGlyph vanChartGlyph = null;
    // 用于保存语言相关
    private String js;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOption(JSONObject option) {
        this.option = option;
    }

    public boolean isOptionDirty() {
        return isOptionDirty;
    }

    public void setOptionDirty(boolean optionDirty) {
        isOptionDirty = optionDirty;
    }

    /**
     * Null until updateAttr or updateExportAttr runs. It is null again after deserialization
     * because the field is transient, and ImageEvent then sends an empty request.
     */
    public VanChartGlyph getVanChartGlyph() {
        return vanChartGlyph;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    /**
     * 每次有关于图像的改动都放在这个地方
     *
     * @param vanChartGlyph 图表
     * @param width         宽
     * @param height        高
     */
    public void updateAttr(VanChartGlyph vanChartGlyph, int width, int height) {
        updateExportAttr(vanChartGlyph, width, height);
        try {
            BackgroundImageParam param = new BackgroundImageParam();
            param.setGenerate(false);
            JSONObject currentOption = vanChartGlyph.toLocalJSONObject(null, width, height, param);
            // The comparison is by JSON text, so the first call, with option still null, always
            // marks the attributes dirty.
            if (this.option == null || !ComparatorUtils.equals(this.option.toString(), currentOption.toString())) {
                this.isOptionDirty = true;
                this.option = currentOption;
            }
        } catch (JSONException e) {
            // On failure the previous option is kept and the flag is cleared, so a chart whose
            // options could not be built triggers no re-render.
            this.isOptionDirty = false;
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 保存宽高和图表对象
     */
    public void updateExportAttr(VanChartGlyph vanChartGlyph, int width, int height) {
        this.width = width;
        this.height = height;
        this.vanChartGlyph = vanChartGlyph;
    }

    public boolean isDirty() {
        return this.isOptionDirty;
    }

    public void reset() {
        this.isOptionDirty = false;
    }

    public JSONObject getOption() {
        return option;
    }

    public Object clone() throws CloneNotSupportedException {
        ImageAttr imageAttr = (ImageAttr) super.clone();
        imageAttr.setWidth(getWidth());
        imageAttr.setHeight(getHeight());
        // super.clone has already copied the fields, so the copy shares the same option object and
        // chart reference as this instance.
        imageAttr.setOption(getOption());
        imageAttr.setOptionDirty(isOptionDirty());
        imageAttr.setJs(getJs());
        return imageAttr;
    }
}
