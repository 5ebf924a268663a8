/*
 * Holds a data-label series condition: an on/off switch plus a detail object through which the
 * label reads its content, position and guide-line flag. The XML form nests an Attr node holding
 * the switch and an AttrLabelDetail node. The JSON always carries enabled, but the detail's fields
 * are added only when labels are on.
 */
package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.chart.base.DataSeriesCondition;

import com.fr.stable.web.Repository;

/**
 * The data labels of a VanChart series or point: whether they show and their details (what they
 * show and where).
 */
public class AttrLabel extends DataSeriesCondition {

    public static final String XML_TAG = "AttrLabel";

    private boolean enable = false;
    /**
     * Filled by an overridable factory during field initialisation. A subclass's
     * createAttrLabelDetail therefore runs before that subclass's own fields and constructor body
     * are set up.
     */
    private AttrLabelDetail attrLabelDetail = createAttrLabelDetail();

    /**
     * @return the details of a new label; labels of other kinds show other items
     */
    protected AttrLabelDetail createAttrLabelDetail() {
        return new AttrLabelDetail();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public AttrLabelDetail getAttrLabelDetail() {
        return attrLabelDetail;
    }

    public AttrTooltipContent getContent() {
        return attrLabelDetail.getContent();
    }

    public int getPosition() {
        return attrLabelDetail.getPosition();
    }

    public boolean isShowGuidLine() {
        return attrLabelDetail.isShowGuidLine();
    }

    /**
     * @return the label JSON of a tree map, whose labels stand either in the middle of their
     * rectangle (position 6) or at its top
     */
    public JSONObject toTreeMapPositionLabelJSONObject(Repository repository) throws JSONException {
        // Example: position 6 gives align "center" and position 5 gives "top". When labels are on,
        // this overwrites the align the detail already put into the JSON.
        JSONObject jo = toJSONObject(repository);
        jo.put("align", getPosition() == 6 ? "center" : "top");
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child nodes are read; attributes on the AttrLabel tag itself are skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            enable = reader.getAttrAsBoolean("enable", false);
        } else if (AttrLabelDetail.XML_TAG.equals(tagName)) {
            // The detail is read in place through an anonymous reader, so the existing detail
            // object, possibly made by a subclass factory, keeps its type.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    attrLabelDetail.readXML(reader);
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("enable", enable).end();
        attrLabelDetail.writeXML(writer);
        writer.end();
    }

    @Override
    public String getConditionType() {
        return "AttrLabel";
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("enabled", enable);
        // When labels are off, the JSON holds only enabled=false.
        if (enable) {
            attrLabelDetail.toJSONObject(jo);
        }
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        // The classes must match exactly, so a subclass label never equals a plain one, even when
        // all fields are equal.
        return obj != null && obj.getClass() == getClass() && ((AttrLabel) obj).enable == enable
                && ((AttrLabel) obj).attrLabelDetail.equals(attrLabelDetail);
    }

    @Override
    public int hashCode() {
        // Only the detail is hashed, so labels that differ only in the switch share a hash code,
        // which still agrees with equals.
        return attrLabelDetail.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Deep-copies the detail, so the clone's content and position can change without touching
        // the original.
        AttrLabel cloned = (AttrLabel) super.clone();
        cloned.attrLabelDetail = (AttrLabelDetail) attrLabelDetail.clone();
        return cloned;
    }
}
