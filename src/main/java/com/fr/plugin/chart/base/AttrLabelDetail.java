/*
 * Keeps what a label shows, as an AttrTooltipContent, together with its position and guide-line
 * flag. AttrLabel writes these as a nested XML tag and merges them into its own JSON object rather
 * than creating a new one.
 */
package com.fr.plugin.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The details of a data label: what it shows, where it stands (5 inside, 6 outside, as the
 * plots' label location arrays name them) and whether an outside label is joined to its point by a
 * guide line.
 */
public class AttrLabelDetail implements Cloneable {

    public static final String XML_TAG = "AttrLabelDetail";

    private AttrTooltipContent content;
    /**
     * 6 is the default here and also when the XML lacks the position attribute.
     */
    private int position = 6;
    private boolean showGuidLine = false;

    public AttrLabelDetail() {
        this(new AttrTooltipContent());
    }

    /**
     * The given content is stored as is, not copied, so the caller and this detail share it.
     */
    public AttrLabelDetail(AttrTooltipContent content) {
        this.content = content;
    }

    public AttrTooltipContent getContent() {
        return content;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isShowGuidLine() {
        return showGuidLine;
    }

    /**
     * Puts the position, the guide line and what the label shows into the label's JSON.
     */
    public void toJSONObject(JSONObject jo) throws JSONException {
        // Any position other than 5 or 6 maps to "center", and the raw number is sent as well. For
        // example, position 4 gives align "center" with position 4.
        jo.put("align", position == 5 ? "inside" : position == 6 ? "outside" : "center");
        jo.put("position", position);
        jo.put("showGuidLine", showGuidLine);
        jo.put("formatter", content.toJSONObject());
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("position", position).attr("showGuidLine", showGuidLine);
        content.writeXML(writer);
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // Attributes of the detail's own tag give the position and guide line. A child node with
        // the content's tag is read into the existing content object.
        if (reader.isAttr()) {
            position = reader.getAttrAsInt("position", 6);
            showGuidLine = reader.getAttrAsBoolean("showGuidLine", false);
        } else if (reader.isChildNode() && AttrTooltipContent.XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                public void readXML(XMLableReader reader) {
                    content.readXML(reader);
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AttrLabelDetail && ((AttrLabelDetail) obj).position == position
                && ((AttrLabelDetail) obj).showGuidLine == showGuidLine && content.equals(((AttrLabelDetail) obj).content);
    }

    @Override
    public int hashCode() {
        // showGuidLine is left out of the hash; details that are equal still hash alike.
        return content.hashCode() * 31 + position;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Also copies the content, since super.clone alone would leave it shared between original
        // and copy.
        AttrLabelDetail cloned = (AttrLabelDetail) super.clone();
        cloned.content = (AttrTooltipContent) content.clone();
        return cloned;
    }
}
