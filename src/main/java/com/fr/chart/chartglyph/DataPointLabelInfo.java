/*
 * Holds the label settings of a data point, all kept in one AttrContents: the label template,
 * position, text style and number format. The template, with placeholders such as ${VALUE}, is
 * rendered against the parameters a data point supplies, either its full label parameters or, for
 * maps, its pure ones. The settings round-trip through XML, where a label given as boolean flags
 * is turned into a template on read. Of the style-change callbacks, only the contents change has
 * any effect, and it replaces the whole contents object.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * <p>
 * DataPoint的标签说明
 */

public class DataPointLabelInfo implements XMLable, StyleContactWithConditionCollection {
    private static final long serialVersionUID = 1945411573328281811L;

    // 计算时才是真正的标签显示文本
    private AttrContents seriesLabelContents = new AttrContents();

    public void setSeriesLabelContents(AttrContents seriesLabelContents) {
        // The given object is kept, not copied, so later setters on this class change the caller's
        // AttrContents too.
        this.seriesLabelContents = seriesLabelContents;
    }

    public AttrContents getSeriesLabelContents() {
        return this.seriesLabelContents;
    }

    public void setSeriesLabel(String label) {
        seriesLabelContents.setSeriesLabel(label);
    }

    public String getSeriesLabel() {
        return seriesLabelContents.getSeriesLabel();
    }

    public void setPosition(int position) {
        seriesLabelContents.setPosition(position);
    }

    public int getPosition() {
        return seriesLabelContents.getPosition();
    }


    public void setTextAttr(TextAttr textAttr) {
        seriesLabelContents.setTextAttr(textAttr);
    }

    public TextAttr getTextAttr() {
        return seriesLabelContents.getTextAttr();
    }

    public void setFormat(Format fmt) {
        seriesLabelContents.setFormat(fmt);
    }

    public Format getFormat() {
        return seriesLabelContents.getFormat();
    }

    /**
     * 通过这个方法来计算
     */
    public String createLabelText(DataPoint dataPoint) {
        // Stays empty when there is no template or when rendering throws, since the exception is
        // only logged.
        String labelText = "";


        String label = getSeriesLabelContents().getSeriesLabel();
        if (label != null) {
            try {
                //获取text用于文字生成,具体格式再由response生成label
                labelText = TemplateUtils.renderTpl(Calculator.createCalculator(), label, ParameterMapNameSpace.create(dataPoint.getParameters4Labels(seriesLabelContents)));
                // After a successful render the point also receives the raw template and these
                // contents, which createLabelText4Map does not do.
                dataPoint.setIndividualLabelText(label, seriesLabelContents);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Error in calculator DataPoint Label", e);
            }
        }
        return labelText;
    }

    /**
     * 通过这个方法来计算
     */
    public String createLabelText4Map(DataPoint dataPoint) {
        String labelText = "";

        if (getSeriesLabelContents().getSeriesLabel() != null) {
            try {
                Calculator c = Calculator.createCalculator();
                //获取text用于文字生成,具体格式再由response生成label
                ParameterProvider[] parameters = dataPoint.getPureParameters4Labels(seriesLabelContents);

                labelText = TemplateUtils.renderTpl(c, getSeriesLabelContents().getSeriesLabel(), ParameterMapNameSpace.create(parameters));
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Error in calculator DataPoint Label", e);
            }
        }
        return labelText;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {

        if (reader.isChildNode()) {

            String tagName = reader.getTagName();
            if (tagName.equals("Attr")) {


                // The boolean flags build a template by appending placeholders in the order
                // category, series, value, percent, starting from the current label; a true
                // cateName replaces that label rather than appending to it, so cateName and
                // showValue true give "${CATEGORY}${VALUE}".
                String text = getSeriesLabel();
                String tem = null;
                // Boolean.valueOf treats only "true", ignoring case, as true, so any other text
                // leaves the flag off.
                if ((tem = reader.getAttrAsString("cateName", null)) != null && Boolean.valueOf(tem)) {
                    text = "${CATEGORY}";
                }
                if ((tem = reader.getAttrAsString("seriesName", null)) != null && Boolean.valueOf(tem)) {
                    if (text != null) {
                        text += "${SERIES}";
                    } else {
                        text = "${SERIES}";
                    }
                }
                if ((tem = reader.getAttrAsString("showValue", null)) != null && Boolean.valueOf(tem)) {
                    if (text != null) {
                        text += "${VALUE}";
                    } else {
                        text = "${VALUE}";
                    }
                }
                if ((tem = reader.getAttrAsString("piePercent", null)) != null && Boolean.valueOf(tem)) {
                    if (text != null) {
                        text += "${PERCENT}";
                    } else {
                        text = "${PERCENT}";
                    }

                }
                setSeriesLabel(text);
                // Position defaults to 1 when the attribute is absent.
                setPosition(reader.getAttrAsInt("position", 1));

                // An explicit seriesLabel attribute overrides the template built from the flags.
                if (reader.getAttrAsString("seriesLabel", null) != null) {
                    setSeriesLabel(reader.getAttrAsString("seriesLabel", null));
                }


            } else if ("TextAttr".equals(tagName)) {

                // TextAttr and Format child tags are read straight into the contents object.
                seriesLabelContents.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));

            } else if ("Format".equals(tagName)) {
                seriesLabelContents.setFormat(BaseXMLUtils.readFormat(reader));
            }
        }

    }

    /**
     * 写出Contents到XML
     *
     * @param writer XML 写出器
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("XMLable");


        {
            // Only the template and the position are written, never the boolean flags, so a label
            // read from flags is saved back as a seriesLabel template.
            writer.startTAG("Attr").attr("position", getPosition());
            if (getSeriesLabel() != null) {
                writer.attr("seriesLabel", getSeriesLabel());
            }
            writer.end();

        }

        // The style and the format are each written only when set.
        if (getTextAttr() != null) {
            getTextAttr().writeXML(writer);
        }

        if (getFormat() != null) {
            BaseXMLUtils.writeFormat(writer, getFormat());
        }


        writer.end();
    }

    /**
     * 克隆
     *
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone is shallow, so seriesLabelContents is copied here; the setters below then
        // write the copied TextAttr and Format into the clone's own contents object.
        DataPointLabelInfo ci = (DataPointLabelInfo) super.clone();
        ci.setSeriesLabelContents((AttrContents) seriesLabelContents.clone());
        if (getTextAttr() != null) {
            ci.setTextAttr((TextAttr) getTextAttr().clone());
        }
        if (getFormat() != null) {
            ci.setFormat((Format) getFormat().clone());
        }
        return ci;
    }

    /**
     * 判断是否相等
     *
     * @param obj 被比较对象
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        // Equality covers the template, position, format and text style; other fields of the
        // contents object are not compared.
        return obj instanceof DataPointLabelInfo
                && ComparatorUtils.equals(((DataPointLabelInfo) obj).getSeriesLabel(), getSeriesLabel())
                && ((DataPointLabelInfo) obj).getPosition() == getPosition()
                && ComparatorUtils.equals(((DataPointLabelInfo) obj).getFormat(), getFormat())
                && ComparatorUtils.equals(((DataPointLabelInfo) obj).getTextAttr(), getTextAttr());
    }

    /**
     * 响应样式修改事件，透明度
     *
     * @param aa 透明度
     */
    public void changeStyleAttrAlpha(AttrAlpha aa) {
        //目前不支持
    }

    /**
     * 响应样式修改事件，背景
     *
     * @param back 背景
     */
    public void changeStyleAttrBackground(AttrBackground back) {
        //目前不支持
    }

    /**
     * 响应样式修改事件，边框
     *
     * @param border 边框
     */
    public void changeStyleAttrBorder(AttrBorder border) {
        //目前不支持
    }

    /**
     * 响应样式修改事件，颜色
     *
     * @param color 颜色
     */
    public void changeStyleAttrColor(AttrColor color) {
        //目前不支持
    }

    /**
     * 响应样式修改事件，特征描述
     *
     * @param contents 特征描述
     */
    public void changeStyleAttrContents(AttrContents contents) {
        // The incoming contents object replaces the current one as is, so the label then shares it
        // with the caller.
        this.setSeriesLabelContents(contents);
    }

    /**
     * 响应样式修改事件，线型
     *
     * @param line 线型
     */
    public void changeStyleAttrLineStyle(AttrLineStyle line) {
        //目前不支持
    }


}
