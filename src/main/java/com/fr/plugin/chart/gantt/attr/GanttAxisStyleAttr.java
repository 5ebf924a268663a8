/*
 * Holds one cell look for the Gantt axes: a text font, a background color and an opacity
 * percentage, saved to and loaded from XML and written as JSON for the client. The three-argument
 * constructor builds an 8-point plain font in the default Heiti family and the given color. The
 * no-argument constructor leaves the text attribute null until readXML or setTextAttr fills it,
 * and clone, writeXML and toJSONObject all read it.
 */
package com.fr.plugin.chart.gantt.attr;

import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ConfigHelper;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;

public class GanttAxisStyleAttr implements XMLable {
    
    private final static String XML_TAG = "GanttAxisStyleAttr";
    private TextAttr textAttr;
    private Color backgroundColor = new Color(222, 222, 222);
    /**
     * Opacity in percent; toJSONObject divides it by 100.
     */
    private double alpha = 3;

    public GanttAxisStyleAttr() {
    }

    public GanttAxisStyleAttr(Color fontColor, Color backgroundColor, double alpha) {
        this.textAttr = new TextAttr(FRFont.getInstance(ConfigHelper.getDefaultHeiti(), Font.PLAIN, 8, fontColor));
        this.backgroundColor = backgroundColor;
        this.alpha = alpha;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies alpha and color and clones the TextAttr, so the copy's font can be changed
        // without touching this one.
        GanttAxisStyleAttr newClone = new GanttAxisStyleAttr();
        newClone.setAlpha(this.getAlpha());
        newClone.setBackgroundColor(this.getBackgroundColor());
        newClone.setTextAttr((TextAttr) this.getTextAttr().clone());
        return newClone;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GanttAxisStyleAttr
                && ComparatorUtils.equals(((GanttAxisStyleAttr) o).getAlpha(), this.getAlpha())
                && ComparatorUtils.equals(((GanttAxisStyleAttr) o).getTextAttr(), this.getTextAttr())
                && ComparatorUtils.equals(((GanttAxisStyleAttr) o).getBackgroundColor(), this.getBackgroundColor());
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called once per child element: the attr element carries alpha (30 when absent) and
        // background color, and a TextAttr element replaces the text attribute.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("attr")) {
                this.setAlpha(reader.getAttrAsDouble("alpha", 30));
                this.setBackgroundColor(reader.getAttrAsColor("backgroundcolor", new Color(222, 222, 222)));
            } else if (tagName.equals("TextAttr")) {
                this.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The background color is stored as its packed RGB int, and readXML turns it back into a
        // Color.
        writer.startTAG("attr").attr("alpha", this.alpha).attr("backgroundcolor", this.backgroundColor.getRGB()).end();
        this.textAttr.writeXML(writer);
        writer.end();
    }
    
    public JSONObject toJSONObject(Repository data) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("backgroundColor", ToJSONUtils.getStringColor(this.backgroundColor));
        // Alpha 80 becomes opacity 0.8; alpha is a double, so there is no integer division.
        jo.put("opacity", this.alpha / 100);
        jo.put("style", ChartBaseUtils.getCSSFontJSON(this.getTextAttr().getFRFont(), data));
        return jo;
    }
}
