/*
 * Holds the label settings for a data series: the label template text, position, guide line,
 * tooltip sharing and background, text style, and the value and percent formats. readXML is called
 * once per child element and dispatches on its tag name. It matches the Attr, TextAttr, Format and
 * PercentFormat elements that writeXML nests inside AttrContents. toVanJSONObject builds the label
 * configuration for the front end, and toTooltipJSONObject reuses it with its own style,
 * background and sharing. toJSONObject is a separate, flatter form with its own key names and
 * format conversion.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;
import java.util.regex.Pattern;

/**
 * 设置每个数据序列的标签属性的类。
 */
public class AttrContents extends DataSeriesCondition {
    private static final long serialVersionUID = -1909328717512675726L;

    public static final String XML_TAG = "AttrContents";
    //处理换行符
    public static String RelineSeparation = "\n";
    // 标签类型
    private String seriesLabel = null;
    // 标签位置
    private int position = 1;
    // 是否显示引导线
    private boolean isShowGuidLine = false;
    // 是否显示共享提示
    private boolean isShowMutiSeries = false;
    // 是否白底显示
    private boolean isWhiteBackground = true;
    // 标签文字属性
    private TextAttr textAttr = null;
    // 值显示的format
    private Format format = null;
    // 饼图扇区数据点百分比格式
    private Format percentFormat = null;

    private static final String Y_PARA = "${Y}";
    private static final String X_PARA = "${X}";
    protected static final String SIZE_PARA = "${SIZE}";

    public AttrContents() {
    }

    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    /**
     * 设置标签类型
     */
    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    /**
     * 返回标签类型
     */
    public String getSeriesLabel() {
        return seriesLabel;
    }

    /**
     * 设置标签位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 返回标签位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置标签内容文字属性
     */
    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * 返回标签内容的文字属性
     */
    public TextAttr getTextAttr() {
        return textAttr;
    }

    /**
     * 设置值的Format
     */
    public void setFormat(Format f) {
        this.format = f;
    }

    /**
     * 返回值的Format
     */
    public Format getFormat() {
        return format;
    }

    /**
     * 设置饼图扇区百分比数据点的格式
     */
    public void setPercentFormat(Format value) {
        percentFormat = value;
    }

    /**
     * 饼图扇区百分比数据点的格式
     */
    public Format getPercentFormat() {
        return percentFormat;
    }

    /**
     * 设置是否带引导线
     */
    public void setShowGuidLine(boolean isShowGuidLine) {
        this.isShowGuidLine = isShowGuidLine;
    }

    /**
     * 是否带引导线
     */
    public boolean isShowGuidLine() {
        return this.isShowGuidLine;
    }

    /**
     * 是否显示多系列
     */
    public boolean isShowMutiSeries() {
        return this.isShowMutiSeries;
    }

    /**
     * 设置是否显示多系列
     */
    public void setShowMutiSeries(boolean isShowMutiSeries) {
        this.isShowMutiSeries = isShowMutiSeries;
    }

    /**
     * 悬浮窗是否显示为白色背景
     */
    public boolean isWhiteBackground() {
        return this.isWhiteBackground;
    }

    /**
     * 设置悬浮窗是否显示为白色背景
     */
    public void setWhiteBackground(boolean isWhiteBackground) {
        this.isWhiteBackground = isWhiteBackground;
    }


    /**
     * 读取XML
     *
     * @param reader xml读取器
     */
    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (name.equals("Attr")) {
                isShowGuidLine = reader.getAttrAsBoolean("showLine", false);
                seriesLabel = reader.getAttrAsString("seriesLabel", null);

                if (seriesLabel != null) {
                    // Every "%" is removed from the stored label, so "a%b" is read as "ab".
                    if (seriesLabel.indexOf("%") != -1) {
                        seriesLabel = Pattern.compile("%").matcher(seriesLabel).replaceAll("");
                    }
                }

                // A shown guide line overrides the stored position with 6, the value
                // toVanJSONObject requires before it draws a connector.
                this.position = reader.getAttrAsInt("position", 1);
                if (isShowGuidLine) {
                    this.position = 6;
                }

                this.isWhiteBackground = reader.getAttrAsBoolean("isWhiteBackground", true);
                this.isShowMutiSeries = reader.getAttrAsBoolean("isShowMutiSeries", false);
            } else if ("TextAttr".equals(name)) {
                this.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            } else if ("Format".equals(name)) {
                this.setFormat(BaseXMLUtils.readFormat(reader));
            } else if ("PercentFormat".equals(name)) {
                // The percent format sits one level deeper, inside a PercentFormat element, so an
                // inner reader picks out its Format child. This keeps it apart from the value
                // format read by the Format branch above.
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "Format".equals(reader.getTagName())) {
                            setPercentFormat(BaseXMLUtils.readFormat(reader));
                        }
                    }
                });
            }
        }
    }

    /**
     * 将AttrContents对象写为xml文件。
     *
     * @param writer xml输出器
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The label is written only when set; on reading, a missing seriesLabel attribute yields
        // null again.
        writer.startTAG("Attr")
                .attr("showLine", isShowGuidLine)
                .attr("position", position)
                .attr("isWhiteBackground", isWhiteBackground)
                .attr("isShowMutiSeries", isShowMutiSeries);
        if (seriesLabel != null) {
            writer.attr("seriesLabel", seriesLabel);
        }
        writer.end();

        // Optional parts are written only when present, so an unset text style or format
        // round-trips as null.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }

        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }

        if (percentFormat != null) {
            writer.startTAG("PercentFormat");
            BaseXMLUtils.writeFormat(writer, percentFormat);
            writer.end();
        }

        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AttrContents
                && ((AttrContents) obj).isShowGuidLine == isShowGuidLine
                && position == ((AttrContents) obj).position
                && isWhiteBackground == ((AttrContents) obj).isWhiteBackground
                && isShowMutiSeries == ((AttrContents) obj).isShowMutiSeries
                && ComparatorUtils.equals(((AttrContents) obj).seriesLabel, seriesLabel)
                && ComparatorUtils.equals(((AttrContents) obj).format, format)
                && ComparatorUtils.equals(((AttrContents) obj).textAttr, textAttr)
                && ComparatorUtils.equals(((AttrContents) obj).percentFormat, percentFormat);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The formats and the text style are cloned so the copy can change independently; the
        // label is a String and can be shared. Other fields keep the values super.clone produced.
        AttrContents ac = (AttrContents) super.clone();

        if (this.seriesLabel != null) {
            ac.setSeriesLabel(this.seriesLabel);
        }
        if (this.format != null) {
            ac.format = (Format) this.format.clone();
        }
        if (this.textAttr != null) {
            ac.textAttr = (TextAttr) this.textAttr.clone();
        }
        if (this.percentFormat != null) {
            ac.percentFormat = (Format) this.percentFormat.clone();
        }
        ac.isWhiteBackground = this.isWhiteBackground;
        return ac;
    }


    public JSONObject toVanJSONObject(Repository repository, String valueSuffix) throws JSONException {
        return toVanJSONObject(repository, valueSuffix, false);
    }

    public JSONObject toVanJSONObject(Repository repository, String valueSuffix, boolean tooltip) throws JSONException {
        JSONObject rect = JSONObject.create();

        JSONObject formatter = JSONObject.create();

        if (tooltip) {
            // For tooltips, a label containing ${VALUE} gets valueSuffix appended, e.g. "${VALUE}"
            // with suffix "abc" becomes "${VALUE}abc". Labels without it are used unchanged.
            formatter.put("identifier", StringUtils.contains(seriesLabel, "${VALUE}") ? (seriesLabel + valueSuffix) : seriesLabel);
        } else {
            formatter.put("identifier", seriesLabel);
        }

        // The one value format serves the value, X and Y formatters alike; only the percent format
        // is separate.
        formatter.put("valueFormat", ToJSONUtils.getFormatFunction(this.format));

        formatter.put("XFormat", ToJSONUtils.getFormatFunction(this.format));
        formatter.put("YFormat", ToJSONUtils.getFormatFunction(this.format));

        formatter.put("percentFormat", ToJSONUtils.getFormatFunction(this.percentFormat));
        rect.put("formatter", formatter);

        if (textAttr != null) {
            rect.put("style", ChartBaseUtils.getCSSFontJSON(textAttr.getFRFont(), repository));
        }

        // Position 1 is shown as 6, so a stored 1 yields the alignment string for 6. Other
        // positions pass through unchanged.
        int postion = this.position == 1 ? 6 : this.position;
        rect.put("align", ChartUtils.getPositionString(postion));
        // A connector width of 1 is set only when the guide line is on and the effective position
        // is 6, so the default position 1 also qualifies after mapping.
        rect.put("connectorWidth", this.isShowGuidLine() && postion == 6 ? 1 : 0);
        rect.put("enabled", true);
        return rect;
    }

    public JSONObject toTooltipJSONObject(Repository repository, String valueSuffix) throws JSONException {
        JSONObject rect = this.toVanJSONObject(repository, valueSuffix, true);
        // Replaces any style taken from the text attributes with a fixed 12px font whose colour
        // contrasts with the background: black text on white, or white text on black.
        rect.put("style",
                JSONObject.create().put("fontSize", "12px").put("fontFamily", "Microsoft YaHei")
                        .put("color", isWhiteBackground ? "black" : "white"));
        rect.put("backgroundColor", isWhiteBackground ? "white" : "black");
        rect.put("shared", this.isShowMutiSeries);
        return rect;
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        // The keys here differ from toVanJSONObject, and formats go through format2JS rather than
        // getFormatFunction. Null formats and a null text style are left out.
        jo.put("seriesLabel", seriesLabel);
        jo.put("isShowGuidLine", isShowGuidLine);
        jo.put("position", position);
        if (format != null) {
            jo.put("valueFormat", ChartBaseUtils.format2JS(format, repository));
        }
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        if (percentFormat != null) {
            jo.put("percentFormat", ChartBaseUtils.format2JS(percentFormat, repository));
        }
        jo.put("isWhiteBackground", isWhiteBackground);
        jo.put("isShowMutiSeries", isShowMutiSeries);
        return jo;
    }

    @Override
    public String getConditionType() {
        return XML_TAG;
    }
}
