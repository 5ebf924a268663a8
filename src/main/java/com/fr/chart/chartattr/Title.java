/*
 * Holds a chart or axis title: its text, the text attributes, a position and visibility. It turns
 * these into a TitleGlyph for drawing. Each glyph gets its text from getText and a clone of the
 * text attributes from cloneTextAttr, so styling changed on the glyph stays off this title unless
 * cloning fails. readXML and writeXML persist the text object, the text attributes and a
 * TitleVisible element that carries both visibility and position. equals and clone cover the same
 * fields on top of GeneralInfo.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Font;

/**
 * 标题: text (plain or a formula), its text attributes, alignment (0 centre, 2 left, 4 right)
 * and visibility, on the general look of a chart part.
 */
public class Title extends GeneralInfo {

    private static final long serialVersionUID = -4394521937424612006L;
    public static final String XML_TAG = "Title";
    private static final float DEFAULT_FONT_SIZE = 14f;

    /**
     * Either a plain value or a BaseFormula; the empty default makes getText return "" for a new
     * title.
     */
    private Object textObject = "";
    /**
     * By default new titles use a bold 14-point font, which stays in place when the saved XML
     * carries no TextAttr element.
     */
    private TextAttr textAttr = new TextAttr(FRFont.getInstance("SimSun", Font.BOLD, DEFAULT_FONT_SIZE));
    private int position = 0;
    private boolean isTitleVisible = true;

    public Title() {
    }

    public Title(Object textObject) {
        this.textObject = textObject;
    }

    public Object getTextObject() {
        return textObject;
    }

    public void setTextObject(Object textObject) {
        this.textObject = textObject;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isTitleVisible() {
        return isTitleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.isTitleVisible = titleVisible;
    }

    /**
     * @return the shown text: a formula's result when it has one, else the text as is
     */
    public String getText() {
        // For a formula the computed result wins; before evaluation the result is null, so the
        // formula's own content is shown instead of nothing.
        if (textObject instanceof BaseFormula) {
            Object result = ((BaseFormula) textObject).getResult();
            return result == null ? ((BaseFormula) textObject).getContent() : result.toString();
        }
        // A null text object shows as "", and any other object shows through its toString.
        return textObject == null ? "" : textObject.toString();
    }

    /**
     * @return the title glyph of the chart, invisible when the title is hidden
     */
    public TitleGlyph createGlyph() {
        TitleGlyph glyph = new TitleGlyph(getText(), cloneTextAttr());
        // Only the chart title passes itself as the glyph's general info; createGlyph4AxisTitle
        // leaves that unset.
        glyph.setGeneralInfo(this);
        glyph.setPosition(position);
        glyph.setVisible(isTitleVisible);
        return glyph;
    }

    /**
     * @return the title glyph of an axis
     */
    public TitleGlyph createGlyph4AxisTitle() {
        TitleGlyph glyph = new TitleGlyph(getText(), cloneTextAttr());
        glyph.setPosition(position);
        glyph.setVisible(isTitleVisible);
        return glyph;
    }

    private TextAttr cloneTextAttr() {
        // A missing attribute object becomes a default TextAttr, so glyphs never get null.
        if (textAttr == null) {
            return new TextAttr();
        }
        try {
            return (TextAttr) textAttr.clone();
        } catch (CloneNotSupportedException e) {
            // On failure the glyph shares this title's own TextAttr, so its changes then reach the
            // title.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return textAttr;
        }
    }

    public void dealFormula(FormulaProcessor processor) {
        // Plain text has nothing to process; only a formula text object is handed to the
        // processor.
        if (textObject instanceof BaseFormula) {
            processor.dealWith(textObject);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // GeneralInfo reads its part first. Each later call handles at most one child tag, and
        // unknown tags leave the fields as they were.
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("O".equals(tagName)) {
            textObject = GeneralXMLTools.readObject(reader);
        } else if (TextAttr.XML_TAG.equals(tagName)) {
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if ("TitleVisible".equals(tagName)) {
            // Both attributes sit on the one TitleVisible tag; an absent one falls back to visible
            // and position 0.
            isTitleVisible = reader.getAttrAsBoolean("value", true);
            position = reader.getAttrAsInt("position", 0);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The parent's XML is written inside the Title tag, before the text object, matching the
        // order readXML accepts.
        super.writeXML(writer);
        GeneralXMLTools.writeObject(writer, textObject);
        // A null TextAttr writes no element, so reading it back keeps the default bold 14-point
        // attributes.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writer.startTAG("TitleVisible").attr("value", isTitleVisible).attr("position", position).end();
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        // Besides the GeneralInfo part, text and attributes are compared null-safely through
        // ComparatorUtils, and position and visibility are compared as primitives.
        return obj instanceof Title && super.equals(obj)
                && ComparatorUtils.equals(((Title) obj).textObject, textObject)
                && ComparatorUtils.equals(((Title) obj).textAttr, textAttr)
                && ((Title) obj).position == position
                && ((Title) obj).isTitleVisible == isTitleVisible;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly. The attributes and a formula text are then
        // cloned so the copy can be edited on its own; any other text object is shared by
        // reference.
        Title cloned = (Title) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (textObject instanceof BaseFormula) {
            cloned.textObject = ((BaseFormula) textObject).clone();
        }
        return cloned;
    }
}
