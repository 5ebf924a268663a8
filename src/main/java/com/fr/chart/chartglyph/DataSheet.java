/*
 * Holds data-sheet settings (visibility, font and number format, plus border settings inherited
 * from GeneralInfo) and carries them through XML, clones and a front-end JSON config.
 * createDataSheetGlyph asks the plot for a glyph only while the sheet is visible. readXML handles
 * one child element per call, and writeXML writes the parent's content and then these settings
 * inside a DataSheet tag.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.text.Format;

public class DataSheet extends GeneralInfo implements XMLable {
    private static final long serialVersionUID = 8831393759200874462L;
    public static final String XML_TAG = "DataSheet";

    /**
     * Starts hidden, so createDataSheetGlyph returns null until this is set.
     */
    private boolean isVisible = false;

    private FRFont font = null;
    private Format format = null;// 目前的格式

    /**
     * Defaults the border to black with style 1; readXML through the parent may replace these.
     */
    public DataSheet() {
        setBorderColor(Color.black);
        setBorderStyle(1);
    }

    /**
     * 设置可见性
     *
     * @param b 可见性
     */
    public void setVisible(boolean b) {
        this.isVisible = b;
    }

    /**
     * 是否可见
     *
     * @return 是否可见
     */
    public boolean isVisible() {
        return this.isVisible;
    }

    /**
     * 返回数据表字体.
     *
     * @return 数据表字体样式
     */
    public FRFont getFont() {
        return this.font;
    }

    /**
     * 设置数据表字体.
     *
     * @param font 设置数据表字体
     */
    public void setFont(FRFont font) {
        this.font = font;
    }

    /**
     * 设置格式.
     *
     * @param format 格式
     */
    public void setFormat(Format format) {
        this.format = format;
    }

    /**
     * 返回格式.
     *
     * @return 格式
     */
    public Format getFormat() {
        return this.format;
    }

    /**
     * 创造数据表图形
     *
     * @param pt       绘图区
     * @param legendIt 图例类别数组
     * @return 数据表Glyph
     */
    public DataSheetGlyph createDataSheetGlyph(PlotGlyph pt, LegendItem[] legendIt) {
        // Hidden sheets give null, so callers must handle a missing glyph.
        if (isVisible) {
            return pt.createDataSheetGlyph(this, legendIt);
        }
        return null;
    }

    /**
     * 读取XML
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        // The parent reads its part first; here only child nodes are handled, unknown tags are
        // ignored, and a missing isVisible attribute reads as false.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attr".equals(tagName)) {
                this.setVisible(reader.getAttrAsBoolean("isVisible", false));
            } else if (BaseXMLUtils.isFRFontTagName(tagName)) {
                this.setFont(BaseXMLUtils.readFRFont(reader));
            } else if (ComparatorUtils.equals(tagName, "Format")) {
                this.setFormat(BaseXMLUtils.readFormat(reader));
            }
        }
    }

    /**
     * 生成xml
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);

        // Attr
        writer.startTAG("Attr").attr("isVisible", isVisible()).end();

        // Font
        if (this.getFont() != null) {
            // Font and format are written only when set, so reading the XML back leaves them null.
            BaseXMLUtils.writeFRFont(writer, this.getFont());
        }

        // Format
        if (this.getFormat() != null) {
            BaseXMLUtils.writeFormat(writer, this.getFormat());
        }

        writer.end();
    }

    public boolean equals(Object obj) {
        // Requires the parent's fields to match as well as visibility, font and format.
        return obj instanceof DataSheet &&
                super.equals(obj) &&
                ((DataSheet) obj).isVisible == this.isVisible &&
                ComparatorUtils.equals(((DataSheet) obj).font, this.font) &&
                ComparatorUtils.equals(((DataSheet) obj).format, this.format);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The font and format assigned to the copy are the original's references, so the two
        // sheets share those objects.
        DataSheet ps = (DataSheet) super.clone();
        ps.setFont(this.font);
        ps.setFormat(this.format);

        return ps;
    }
    
    /**
     * 创建前端的数据表JSON
     *
     * @return JSON
     * */
    public JSONObject createAttributeConfig(Repository data) {
        JSONObject dataSheet = JSONObject.create();

        // Front-end config: the format becomes a formatter function, the font becomes CSS, and the
        // border style is converted into a width.
        dataSheet.put("formatter", ToJSONUtils.getContentFormatFunction(this.getFormat()));
        dataSheet.put("style", ChartBaseUtils.getCSSFontJSONWithFont(this.getFont()));
        dataSheet.put("borderWidth", ToJSONUtils.getAxisLineStyle(this.getBorderStyle()));
        dataSheet.put("borderColor", ToJSONUtils.getStringColor(this.getBorderColor()));

        return dataSheet;
    }
}
