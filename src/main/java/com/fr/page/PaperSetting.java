/*
 * Holds a paper's size, margins and orientation and reads or writes them as XML. readXML is called
 * once for the element's attributes and once for each child, so a PaperSize or Margin missing an
 * attribute keeps that length's current value. clone copies size and margin as well, so a clone
 * can be changed without touching the original.
 */
package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The paper a report is printed on: its size, its margins and its orientation (0 upright, 1
 * turned, so that width and height change places). Written inside the report settings'
 * PaperSetting element: the orientation as an attribute, the size and the margins as PaperSize
 * and Margin children with their lengths in FU.
 */
public class PaperSetting implements PaperSettingProvider {

    private PaperSize paperSize = new PaperSize();
    private Margin margin = new Margin();
    private int orientation = 0;

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing orientation becomes 0 (upright).
            orientation = reader.getAttrAsInt("orientation", 0);
            return;
        }
        // Text and other node kinds are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (ComparatorUtils.equals(tag, "PaperSize")) {
            // A new PaperSize is built from both values, each falling back to the current length
            // in FU.
            paperSize = new PaperSize(FU.getInstance(reader.getAttrAsLong("width", paperSize.getWidth().toFU())),
                    FU.getInstance(reader.getAttrAsLong("height", paperSize.getHeight().toFU())));
        } else if (ComparatorUtils.equals(tag, "Margin")) {
            // Argument order top, left, bottom, right follows the attribute order writeXML uses.
            margin = new Margin(FU.getInstance(reader.getAttrAsLong("top", margin.getTop().toFU())),
                    FU.getInstance(reader.getAttrAsLong("left", margin.getLeft().toFU())),
                    FU.getInstance(reader.getAttrAsLong("bottom", margin.getBottom().toFU())),
                    FU.getInstance(reader.getAttrAsLong("right", margin.getRight().toFU())));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.attr("orientation", orientation);
        // A null size or margin is simply left out of the XML.
        if (paperSize != null) {
            writer.startTAG("PaperSize").attr("width", paperSize.getWidth().toFU())
                    .attr("height", paperSize.getHeight().toFU()).end();
        }
        if (margin != null) {
            writer.startTAG("Margin").attr("top", margin.getTop().toFU()).attr("left", margin.getLeft().toFU())
                    .attr("bottom", margin.getBottom().toFU()).attr("right", margin.getRight().toFU()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PaperSetting cloned = (PaperSetting) super.clone();
        // Deep copies, so changing the clone's margin or size leaves the original alone.
        cloned.paperSize = paperSize == null ? null : (PaperSize) paperSize.clone();
        cloned.margin = margin == null ? null : (Margin) margin.clone();
        return cloned;
    }
}
