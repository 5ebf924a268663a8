/*
 * Keeps a watermark's settings, fills them from a WatermarkData or from XML, and produces the
 * browser configuration. Callers compute the text for a request with calculateResultText; after
 * that, getResultText and createJSONConfig use the computed text, and before it they fall back to
 * the raw text. Only valid, text, fontSize and colour are saved to XML; the computed text is not.
 */
package com.fr.base.iofile.attr;

import com.fr.base.TemplateUtils;
import com.fr.decision.security.WatermarkData;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

/**
 * The watermark of a template or the server: its text (which may hold "${...}" formulas, e.g.
 * the user's name), font size and colour, and the text as computed for one request.
 */
public class WatermarkAttr implements IOFileAttrMark, Serializable, Cloneable {

    public static final String XML_TAG = "WatermarkAttr";
    private static final int DEFAULT_FONT_SIZE = 20;
    /**
     * Black with alpha 32 of 255, so a faint overlay.
     */
    private static final Color DEFAULT_COLOR = new Color(0, 0, 0, 32);

    private boolean valid = true;
    private String text = StringUtils.EMPTY;
    private int fontSize = DEFAULT_FONT_SIZE;
    private Color color = DEFAULT_COLOR;
    /**
     * Null until calculateResultText runs. clone copies it, so a clone keeps the last computed
     * text.
     */
    private String resultText;

    public WatermarkAttr() {
    }

    public WatermarkAttr(WatermarkData data) {
        if (data != null) {
            this.text = data.getText() == null ? StringUtils.EMPTY : data.getText();
            // Font size is taken as given, while a null text or null colour falls back to empty or
            // DEFAULT_COLOR; valid stays true.
            this.fontSize = data.getFontSize();
            this.color = data.getColor() == null ? DEFAULT_COLOR : data.getColor();
        }
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Whether there is no text to show.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(text);
    }

    /**
     * Computes the text's "${...}" formulas with the calculator.
     */
    public void calculateResultText(Calculator calculator) {
        // Overwrites any earlier result, so a shared instance holds only the text from the last
        // calculator it was given.
        resultText = TemplateUtils.renderTpl(calculator, text);
    }

    public String getResultText() {
        return resultText == null ? text : resultText;
    }

    /**
     * The watermark for the browser: text (as computed), font size and colour.
     */
    public JSONObject createJSONConfig() {
        JSONObject jo = new JSONObject();
        jo.put("text", getResultText());
        jo.put("fontSize", fontSize);
        // Alpha becomes a 0 to 1 fraction for CSS; the default colour gives
        // rgba(0,0,0,0.12549019607843137), since 32 / 255.0 is that value.
        jo.put("color", "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + (color.getAlpha() / 255.0) + ")");
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            valid = reader.getAttrAsBoolean("valid", true);
            text = reader.getAttrAsString("text", StringUtils.EMPTY);
            fontSize = reader.getAttrAsInt("fontSize", DEFAULT_FONT_SIZE);
            color = reader.getAttrAsColor("color", DEFAULT_COLOR);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Colour is written as Color.getRGB, one int that packs alpha, red, green and blue.
        writer.startTAG(XML_TAG).attr("valid", valid).attr("text", text).attr("fontSize", fontSize)
                .attr("color", color.getRGB()).end();
    }

    public WatermarkAttr clone() {
        try {
            return (WatermarkAttr) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
