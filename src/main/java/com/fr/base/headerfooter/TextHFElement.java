package com.fr.base.headerfooter;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.general.FRFont;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.FontMetrics;

/**
 * A text in a header or footer, in its font.
 */
public class TextHFElement extends HFElement {

    private String text = StringUtils.EMPTY;
    private FRFont frFont = FRFont.getInstance();

    public TextHFElement() {
    }

    public TextHFElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? StringUtils.EMPTY : text;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public Dimension getSize(int resolution) {
        FontMetrics fm = GraphHelper.getFontMetrics(frFont.applyResolutionNP(resolution));
        return new Dimension(fm.stringWidth(text), fm.getHeight());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (BaseXMLUtils.isFRFontTagName(tag)) {
                frFont = BaseXMLUtils.readFRFont(reader);
            } else if ("Text".equals(tag)) {
                String value = reader.getElementValue();
                setText(value);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Text").textNode(text).end();
        BaseXMLUtils.writeFRFont(writer, frFont);
    }

    public String toString() {
        return text;
    }
}
