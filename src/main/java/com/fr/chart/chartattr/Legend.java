/*
 * Holds a chart legend's position, font and visibility, saves and loads them as XML, and builds
 * the LegendGlyph used for drawing, with border and other general settings inherited from
 * GeneralInfo. createLegendGlyph returns null when the legend is hidden, so callers must handle a
 * missing glyph.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class Legend extends GeneralInfo {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Legend";
    private int position;
    private FRFont frFont;
    private boolean legendVisible;

    /**
     * Defaults: right side, the default font from FRContext, visible, a grey border and border
     * style 0.
     */
    public Legend() {
        this.position = LegendGlyph.RIGHT;
        this.frFont = FRContext.getDefaultValues().getFRFont();
        this.legendVisible = true;
        this.setBorderColor(new Color(150, 150, 150));
        this.setBorderStyle(0);
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public FRFont getFRFont() {
        return this.frFont;
    }

    public void setFRFont(FRFont fRFont) {
        this.frFont = fRFont;
    }

    public void dealFormula(FormulaProcessor fp) {
    }

    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
    }

    public boolean isLegendVisible() {
        return this.legendVisible;
    }

    /**
     * Passes this legend itself as the glyph's general info; setVisible always receives true here
     * because a hidden legend returns early.
     */
    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        if (!this.isLegendVisible()) {
            return null;
        } else {
            LegendGlyph legend = new LegendGlyph(items);
            legend.setFont(this.frFont);
            legend.setGeneralInfo(this);
            legend.setPosition(this.position);
            legend.setVisible(this.isLegendVisible());
            return legend;
        }
    }

    /**
     * Copies the font so the clone can change it without touching the original; position and
     * visibility come across through super.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        Legend legend = (Legend)super.clone();
        if (this.getFRFont() != null) {
            legend.setFRFont((FRFont)this.getFRFont().clone());
        }
        return legend;
    }

    /**
     * Position may come from an attribute on the element itself or from the Attr child, and
     * whichever is read last wins. Visibility comes only from Attr, defaulting to true when
     * missing, as position defaults to RIGHT.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            this.setPosition(reader.getAttrAsInt("position", LegendGlyph.RIGHT));
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (BaseXMLUtils.isFRFontTagName(tagName)) {
                this.setFRFont(BaseXMLUtils.readFRFont(reader));
            }

            if ("Attr".equals(tagName)) {
                this.setPosition(reader.getAttrAsInt("position", LegendGlyph.RIGHT));
                this.setLegendVisible(reader.getAttrAsBoolean("visible", true));
            }
        }

    }

    /**
     * The Legend tag wraps the general info, then the Attr child with position and visibility,
     * then the font if set; a null font is left out, and reading then keeps the constructor's
     * default font.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Legend");
        super.writeXML(writer);
        writer.startTAG("Attr").attr("position", this.getPosition()).attr("visible", this.legendVisible).end();
        if (this.getFRFont() != null) {
            BaseXMLUtils.writeFRFont(writer, this.getFRFont());
        }

        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Legend && super.equals(obj) && ((Legend)obj).legendVisible == this.legendVisible && ((Legend)obj).position == this.position && ComparatorUtils.equals(((Legend)obj).frFont, this.frFont);
    }

    /**
     * Contributes no attributes and returns the shared empty JSON object.
     */
    public JSONObject createAttributeConfig(Repository repository) throws JSONException {
        return JSONObject.EMPTY;
    }
}
