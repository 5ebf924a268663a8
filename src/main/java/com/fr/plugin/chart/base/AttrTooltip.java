/*
 * Describes a series or point tooltip: an on/off switch, whether it lists every series of the
 * category, what it shows (an AttrTooltipContent) and its text style (a TextAttr). XML holds these
 * as an Attr element, an optional TextAttr element and an AttrTooltipContent element, which
 * readXML takes in any order. toJSONObject turns them into one flat object with the font style
 * keys merged in. clone, equals and hashCode go through the content as well as the switches.
 */
package com.fr.plugin.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.chart.base.DataSeriesCondition;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * The tooltip of a VanChart series or point: whether it shows, what it shows, whether it lists
 * all series of the category, and its text style.
 */
public class AttrTooltip extends DataSeriesCondition {

    public static final String XML_TAG = "AttrTooltip";

    private boolean enable = true;
    private boolean showMutiSeries = false;
    /**
     * The content comes from an overridable factory so a subclass can supply a content with more
     * items. The call runs while the object is being built, before any subclass field
     * initialisers.
     */
    private AttrTooltipContent content = createAttrTooltipContent();

    /**
     * @return the content of a new tooltip; tooltips of other kinds show other items
     */
    protected AttrTooltipContent createAttrTooltipContent() {
        return new AttrTooltipContent();
    }

    public AttrTooltipContent getContent() {
        return content;
    }

    public void setShowMutiSeries(boolean showMutiSeries) {
        this.showMutiSeries = showMutiSeries;
    }

    public boolean isShowMutiSeries() {
        return showMutiSeries;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            enable = reader.getAttrAsBoolean("enable", true);
            showMutiSeries = reader.getAttrAsBoolean("showMutiSeries", false);
        } else if (com.fr.chart.base.TextAttr.XML_TAG.equals(tagName)) {
            // A read TextAttr replaces the default one; when the element is absent, the default
            // built with the object stays.
            textAttr = (com.fr.chart.base.TextAttr) reader.readXMLObject(new com.fr.chart.base.TextAttr());
        } else if (AttrTooltipContent.XML_TAG.equals(tagName)) {
            // The content's items sit inside the AttrTooltipContent element, so each child is
            // handed to the content, which keeps its own format objects and fills them in place.
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    content.readXML(reader);
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("enable", enable).attr("showMutiSeries", showMutiSeries).end();
        // A null text style writes no element, and reading such XML then keeps the default style
        // the object starts with.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        content.writeXML(writer);
        writer.end();
    }

    @Override
    public String getConditionType() {
        return "AttrTooltip";
    }

    /**
     * @return {enabled, shared, formatter: what it shows, and the font style}
     */
    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("enabled", enable);
        jo.put("shared", showMutiSeries);
        jo.put("formatter", content.toJSONObject());
        // The font keys are copied to the top level of the result. The base fontStyleToJSONObject
        // returns an empty object when there is no font, so nothing is added then. A key equal to
        // one already put would overwrite it.
        JSONObject font = fontStyleToJSONObject(repository);
        if (font != null) {
            for (Iterator it = font.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                jo.put(key, font.get(key));
            }
        }
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        // Classes must match exactly, so a subclass tooltip never equals a base one even with the
        // same settings.
        return obj != null && obj.getClass() == getClass() && ((AttrTooltip) obj).enable == enable
                && ((AttrTooltip) obj).showMutiSeries == showMutiSeries && ((AttrTooltip) obj).content.equals(content)
                && com.fr.general.ComparatorUtils.equals(((AttrTooltip) obj).textAttr, textAttr);
    }

    @Override
    public int hashCode() {
        return content.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AttrTooltip cloned = (AttrTooltip) super.clone();
        // The content and text style are copied so the clone can be edited without changing this
        // tooltip.
        cloned.content = (AttrTooltipContent) content.clone();
        if (textAttr != null) {
            cloned.textAttr = (com.fr.chart.base.TextAttr) textAttr.clone();
        }
        return cloned;
    }

    private com.fr.chart.base.TextAttr textAttr = new com.fr.chart.base.TextAttr();

    public com.fr.chart.base.TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(com.fr.chart.base.TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * @return the font style of the tooltip text for the browser
     */
    protected com.fr.json.JSONObject fontStyleToJSONObject(com.fr.stable.web.Repository repository) throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = new com.fr.json.JSONObject();
        if (textAttr != null && textAttr.getFRFont() != null) {
            jo.put("style", com.fr.chart.base.ChartBaseUtils.getCSSFontJSON(textAttr.getFRFont(), repository));
        }
        return jo;
    }
}
