/*
 * Holds one floating element's name, value, style, FU geometry, hyperlink group and privilege
 * control, and turns them into browser JSON, an absolutely placed HTML div, or template XML. The
 * geometry setters convert any UNIT to FU, and both render methods read the page-clipped
 * distances, which fall back to the sheet distances until set. readXML and writeXML match each
 * other for name, location, value, style and hyperlinks. equals and hashCode look only at
 * identity-like data (name, value, sheet geometry), while clone gives the copy its own XMLable
 * value and hyperlink group.
 */
package com.fr.report.cell;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONObject;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * An element floating over the cells (a picture, a chart, a text) at a distance from the sheet's
 * top left corner, with a size, a style and hyperlinks. On a page the distances are measured from
 * the page instead.
 */
public class FloatElement implements XMLable, Cloneable {

    private String name;
    private Object value;
    /**
     * setStyle turns null into DEFAULT_STYLE, so through the setter this field holds a style
     * object.
     */
    private Style style = Style.DEFAULT_STYLE;
    private FU leftDistance = FU.getInstance(0);
    private FU topDistance = FU.getInstance(0);
    private FU width = FU.getInstance(0);
    private FU height = FU.getInstance(0);
    /**
     * Both clipped distances stay null until their setters run, and the _inClippedPage getters
     * then return the sheet distances instead.
     */
    private FU leftDistanceInClippedPage;
    private FU topDistanceInClippedPage;
    private NameJavaScriptGroup nameHyperlinkGroup;
    private FloatPrivilegeControl floatPrivilegeControl;

    public FloatElement() {
    }

    public FloatElement(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style == null ? Style.DEFAULT_STYLE : style;
    }

    public FU getLeftDistance() {
        return leftDistance;
    }

    public void setLeftDistance(UNIT leftDistance) {
        // Stores the value converted to FU whatever unit is passed; a null argument throws
        // NullPointerException on toFU.
        this.leftDistance = FU.getInstance(leftDistance.toFU());
    }

    public FU getTopDistance() {
        return topDistance;
    }

    public void setTopDistance(UNIT topDistance) {
        this.topDistance = FU.getInstance(topDistance.toFU());
    }

    public FU getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = FU.getInstance(width.toFU());
    }

    public FU getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = FU.getInstance(height.toFU());
    }

    /**
     * The distance from the left of the page it is shown on; the sheet distance when not set.
     */
    public FU getLeftDistance_inClippedPage() {
        return leftDistanceInClippedPage == null ? leftDistance : leftDistanceInClippedPage;
    }

    public void setLeftDistance_inClippedPage(UNIT distance) {
        this.leftDistanceInClippedPage = FU.getInstance(distance.toFU());
    }

    public FU getTopDistance_inClippedPage() {
        return topDistanceInClippedPage == null ? topDistance : topDistanceInClippedPage;
    }

    public void setTopDistance_inClippedPage(UNIT distance) {
        this.topDistanceInClippedPage = FU.getInstance(distance.toFU());
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return nameHyperlinkGroup;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup) {
        this.nameHyperlinkGroup = nameHyperlinkGroup;
    }

    public FloatPrivilegeControl getFloatPrivilegeControl() {
        return floatPrivilegeControl;
    }

    public void setFloatPrivilegeControl(FloatPrivilegeControl floatPrivilegeControl) {
        this.floatPrivilegeControl = floatPrivilegeControl;
    }

    /**
     * Place (in pixels on the page), size and text of the element for the browser.
     */
    public JSONObject toJSONObject(Repository repository) {
        // Without a repository the pixels are computed at a resolution of 96; otherwise the
        // repository's resolution decides the pixel values.
        int resolution = repository == null ? 96 : repository.getResolution();
        JSONObject jo = JSONObject.create();
        // A null name is sent as an empty string, so the name key is always present.
        jo.put("name", name == null ? "" : name);
        // Left and top come from the page-clipped getters, so they are page coordinates once set
        // and sheet coordinates before; width and height have no clipped variant.
        jo.put("left", getLeftDistance_inClippedPage().toPixI(resolution));
        jo.put("top", getTopDistance_inClippedPage().toPixI(resolution));
        jo.put("width", width.toPixI(resolution));
        jo.put("height", height.toPixI(resolution));
        jo.put("value", GeneralUtils.objectToString(value));
        return jo;
    }

    /**
     * An absolutely placed div holding the element's text.
     */
    public Tag toTag(Repository repository) {
        int resolution = repository == null ? 96 : repository.getResolution();
        // Same resolution rule as toJSONObject, and the same clipped left and top, here written as
        // CSS pixel values.
        Tag tag = new Tag("div").css("position", "absolute")
                .css("left", getLeftDistance_inClippedPage().toPixI(resolution) + "px")
                .css("top", getTopDistance_inClippedPage().toPixI(resolution) + "px")
                .css("width", width.toPixI(resolution) + "px")
                .css("height", height.toPixI(resolution) + "px");
        // The fename attribute is added only when the element has a name.
        if (name != null) {
            tag.attr("fename", name);
        }
        // The value's text becomes the div's content.
        tag.sub(GeneralUtils.objectToString(value));
        return tag;
    }

    /**
     * The tag of the element in a frozen part of the page.
     */
    public Tag toFrozenTag(Repository repository) {
        // Builds the normal div first and then adds the frozen class to it.
        return toTag(repository).cls("frozen");
    }

    public void readXML(XMLableReader reader) {
        // Attributes of the element's own node carry only the name; child nodes are dispatched by
        // tag name below, and tags not listed are ignored.
        if (!reader.isChildNode()) {
            // Keeps the current name when the attribute is absent.
            name = reader.getAttrAsString("name", name);
            return;
        }
        String tag = reader.getTagName();
        if ("FloatElementName".equals(tag)) {
            name = reader.getElementValue();
        } else if ("Location".equals(tag)) {
            // If Location is absent the old geometry stays, but a Location missing some attribute
            // sets that measure to 0.
            leftDistance = FU.getInstance(reader.getAttrAsLong("leftDistance", 0L));
            topDistance = FU.getInstance(reader.getAttrAsLong("topDistance", 0L));
            width = FU.getInstance(reader.getAttrAsLong("width", 0L));
            height = FU.getInstance(reader.getAttrAsLong("height", 0L));
        } else if ("O".equals(tag)) {
            value = GeneralXMLTools.readObject(reader);
        } else if ("Style".equals(tag)) {
            style = BaseXMLUtils.readFullStyle(reader);
        } else if ("NameJavaScriptGroup".equals(tag)) {
            // The reader fills the new group before it replaces the field.
            NameJavaScriptGroup group = new NameJavaScriptGroup();
            reader.readXMLObject(group);
            nameHyperlinkGroup = group;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The name is written only as an attribute; readXML also accepts it from a
        // FloatElementName child.
        if (name != null) {
            writer.attr("name", name);
        }
        // Location is always written with the raw FU values, which readXML reads back with
        // getAttrAsLong.
        writer.startTAG("Location").attr("leftDistance", leftDistance.toFU()).attr("topDistance", topDistance.toFU())
                .attr("width", width.toFU()).attr("height", height.toFU()).end();
        if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
        // A default style is not written, so a freshly created element reading the XML back keeps
        // DEFAULT_STYLE.
        if (style != null && !ComparatorUtils.equals(style, Style.DEFAULT_STYLE)) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        if (nameHyperlinkGroup != null) {
            nameHyperlinkGroup.writeXML(writer);
        }
    }

    /**
     * Compares name, value and the four sheet measures by FU value; style, hyperlinks, privilege
     * control and clipped distances do not affect equality.
     */
    public boolean equals(Object o) {
        if (!(o instanceof FloatElement)) {
            return false;
        }
        FloatElement f = (FloatElement) o;
        return ComparatorUtils.equals(name, f.name) && ComparatorUtils.equals(value, f.value)
                && leftDistance.toFU() == f.leftDistance.toFU() && topDistance.toFU() == f.topDistance.toFU()
                && width.toFU() == f.width.toFU() && height.toFU() == f.height.toFU();
    }

    /**
     * Hashing by name alone agrees with equals, since equal elements have equal names; every
     * unnamed element hashes to 0.
     */
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    /**
     * super.clone copies every field by reference; only an XMLable value and the hyperlink group
     * are replaced by their own copies, and the style and privilege control stay shared.
     */
    public Object clone() throws CloneNotSupportedException {
        FloatElement c = (FloatElement) super.clone();
        if (value instanceof XMLable) {
            c.value = ((XMLable) value).clone();
        }
        if (nameHyperlinkGroup != null) {
            c.nameHyperlinkGroup = (NameJavaScriptGroup) nameHyperlinkGroup.clone();
        }
        return c;
    }
}
