/*
 * Takes a snapshot of a cell when constructed: raw value, display value, tooltip, HTML flag,
 * format pattern and present. The image source and the chart config are the only mutable fields,
 * and the caller fills them in afterwards. The image, attachment and chart checks are derived from
 * these stored values.
 */
package com.fr.report.enhancement.engine.write.wrapper;

import com.fr.base.BaseFormula;
import com.fr.base.Style;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.stable.StringUtils;

import java.awt.Image;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.text.DecimalFormat;

/**
 * 一个格子要显示的内容: 原值, 显示值, 以及按图片, HTML, 附件或图表显示时的内容.
 */
public class WriteCEValueInfo {

    private final Object rawValue;
    private final Object displayValue;
    private final String tooltip;
    private final String format;
    private final Present present;
    private final boolean showAsHTML;
    private String imageSrc;
    private Object chartConfig;

    public WriteCEValueInfo(CellElement ce) {
        Object value = ce.getValue();
        // A formula is replaced by its result, so rawValue holds the computed result rather than
        // the formula object.
        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        this.rawValue = value;
        Object show = ce.getShowValue();
        // With no show value the display falls back to the unwrapped value; for example, a formula
        // whose result is 5 and that has no show value displays 5.
        this.displayValue = show == null ? value : show;
        CellGUIAttr gui = ce.getCellGUIAttr();
        this.tooltip = gui == null ? null : gui.getTooltipText();
        this.showAsHTML = gui != null && gui.isShowAsHTML();
        Style style = ce.getStyle();
        // Only decimal and simple-date formats yield a pattern; any other format, or a missing
        // style, leaves format null.
        this.format = style == null ? null : pattern(style.getFormat());
        // Only write cells carry a present; other cell types store null.
        this.present = ce instanceof WriteCellElement ? ((WriteCellElement) ce).getPresent() : null;
    }

    private static String pattern(Format format) {
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        }
        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        return null;
    }

    public Object getRawValue() {
        return rawValue;
    }

    public Object getDisplayValue() {
        return displayValue;
    }

    public String getTooltip() {
        // Never null: a missing tooltip comes back as the empty string.
        return tooltip == null ? StringUtils.EMPTY : tooltip;
    }

    public String getFormat() {
        return format;
    }

    public Present getPresent() {
        return present;
    }

    /**
     * Judged by the display value, while the attachment checks below are judged by the raw value.
     */
    public boolean isShowAsImage() {
        return displayValue instanceof Image;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    /**
     * 图片保存到会话后的地址
     */
    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public boolean isShowAsHTML() {
        return showAsHTML;
    }

    public String getHtmlText() {
        return displayValue == null ? StringUtils.EMPTY : displayValue.toString();
    }

    public boolean isShowAsAttachment() {
        return rawValue instanceof Attachment;
    }

    /**
     * The attachment's ID is placed inside a single-quoted JavaScript call; the result is null
     * whenever the raw value is not an attachment.
     */
    public String getAttachmentJSAction() {
        return isShowAsAttachment() ? "FR.doURLAttachment('" + ((Attachment) rawValue).getID() + "')" : null;
    }

    public String getAttachmentName() {
        return isShowAsAttachment() ? ((Attachment) rawValue).getFilename() : null;
    }

    /**
     * Becomes true only once setChartConfig has stored a non-null config.
     */
    public boolean isShowAsChart() {
        return chartConfig != null;
    }

    public Object getChartConfig() {
        return chartConfig;
    }

    public void setChartConfig(Object chartConfig) {
        this.chartConfig = chartConfig;
    }
}
