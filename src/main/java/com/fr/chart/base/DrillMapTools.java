/*
 * Holds the settings of the map drill navigation bar: whether it is on, its text style, and the
 * normal and selected background fills. The settings round-trip through XML: writeXML emits a
 * DrillMapTools element, and readXML consumes its children one per call. toJSONObject turns the
 * settings into the option object sent to the browser-side chart. Background infos are written
 * inside wrapper tags, and readXML unwraps them by reading only the GI child of each wrapper.
 * clone copies each non-null part so the copy can be edited apart from the source.
 */
package com.fr.chart.base;

import com.fr.base.background.ColorBackground;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;

/**
 *地图钻导航
 */
public class DrillMapTools implements XMLable {

    public static final String XML_TAG = "DrillMapTools";
    /**
     * Default text font for the navigation, plain at 12 points with a grey (178, 178, 178)
     * foreground; the textAttr initializer uses it.
     */
    public static final FRFont DEFAULT_FONT = FRFont.getInstance("Microsoft YaHei", Font.PLAIN, 12.0f, new Color(178, 178, 178));

    //钻导航是否启用
    private boolean enable = true;

    /**
     * Starts with DEFAULT_FONT; readXML replaces it with whatever the TextAttr child element
     * holds.
     */
    private TextAttr textAttr = new TextAttr(DEFAULT_FONT);

    //背景色
    private GeneralInfo backgroundInfo;

    //选中后背景色
    private GeneralInfo selectBackgroundInfo;

    /**
     * Both background infos start as fresh GeneralInfo objects, so writeXML emits both wrappers,
     * and toJSONObject keeps its default colours unless a background is a ColorBackground.
     */
    public DrillMapTools() {
        backgroundInfo = new GeneralInfo();
        selectBackgroundInfo = new GeneralInfo();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public GeneralInfo getBackgroundInfo() {
        return backgroundInfo;
    }

    public void setBackgroundInfo(GeneralInfo backgroundInfo) {
        this.backgroundInfo = backgroundInfo;
    }

    public GeneralInfo getSelectBackgroundInfo() {
        return selectBackgroundInfo;
    }

    public void setSelectBackgroundInfo(GeneralInfo selectBackgroundInfo) {
        this.selectBackgroundInfo = selectBackgroundInfo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called once per child element of the DrillMapTools tag; only direct children are
        // handled, and unknown tags leave the current values untouched.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("drillAttr")) {
                // A drillAttr element without an enable attribute reads as false, unlike the
                // field's initial true.
                enable = reader.getAttrAsBoolean("enable", false);
            } else if ("TextAttr".equals(tagName)) {
                this.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
            } else if (tagName.equals("backgroundinfo")) {
                // The wrapper is read with an anonymous reader that looks only for its GI child,
                // mirroring the nesting that writeXML produces.
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("GI")) {
                            setBackgroundInfo((GeneralInfo) reader.readXMLObject(new GeneralInfo()));
                        }
                    }
                });
            } else if (tagName.equals("selectbackgroundinfo")) {
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("GI")) {
                            setSelectBackgroundInfo((GeneralInfo) reader.readXMLObject(new GeneralInfo()));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // enable is always written, so a read-back restores the stored value rather than the false
        // default used in readXML.
        writer.startTAG("drillAttr").attr("enable", enable).end();
        if (textAttr != null) {
            this.textAttr.writeXML(writer);
        }
        if (backgroundInfo != null) {
            writer.startTAG("backgroundinfo");
            this.backgroundInfo.writeXML(writer);
            writer.end();
        }
        if (selectBackgroundInfo != null) {
            writer.startTAG("selectbackgroundinfo");
            this.selectBackgroundInfo.writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    /**
     * Two instances are equal when the enable flag, the text attribute and both background infos
     * match pairwise.
     */
    public boolean equals(Object o) {
        return o instanceof DrillMapTools
                && ComparatorUtils.equals(((DrillMapTools) o).isEnable(), this.isEnable())
                && ComparatorUtils.equals(((DrillMapTools) o).getTextAttr(), this.getTextAttr())
                && ComparatorUtils.equals(((DrillMapTools) o).getBackgroundInfo(), this.getBackgroundInfo())
                && ComparatorUtils.equals(((DrillMapTools) o).getSelectBackgroundInfo(), this.getSelectBackgroundInfo());
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly; the steps below replace each non-null part with
        // its own clone so that edits to the copy do not reach this object.
        DrillMapTools mapTools = (DrillMapTools) super.clone();
        mapTools.setEnable(this.isEnable());
        if (this.textAttr != null) {
            mapTools.setTextAttr((TextAttr) this.getTextAttr().clone());
        }
        if (this.backgroundInfo != null) {
            mapTools.setBackgroundInfo((GeneralInfo) this.getBackgroundInfo().clone());
        }
        if (this.selectBackgroundInfo != null) {
            mapTools.setSelectBackgroundInfo((GeneralInfo) this.getSelectBackgroundInfo().clone());
        }
        return mapTools;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("enabled", this.enable);

        jo.put("style", ChartBaseUtils.getCSSFontJSON(this.getTextAttr().getFRFont(), repository));
        // Falls back to white unless the background is a ColorBackground; other background types
        // are ignored. Otherwise the colour and the info's alpha are combined into an RGBA string.
        String backgroundColor = "white";
        if (this.backgroundInfo != null) {
            Background background = this.backgroundInfo.getBackground();
            if (background != null && ComparatorUtils.equals(background.getBackgroundType(), "ColorBackground")) {
                backgroundColor = ToJSONUtils.getRGBAColorWithColorAndAlpha(((ColorBackground) background).getColor(), backgroundInfo.getAlpha());
            }
        }
        jo.put("backgroundColor", backgroundColor);
        // The selected-item colour starts as this hex value and is replaced the same way, from a
        // ColorBackground and the alpha of its info.
        String currentColor = "#62b2ef";
        if (this.selectBackgroundInfo != null) {
            Background background = this.selectBackgroundInfo.getBackground();
            if (background != null && ComparatorUtils.equals(background.getBackgroundType(), "ColorBackground")) {
                currentColor = ToJSONUtils.getRGBAColorWithColorAndAlpha(((ColorBackground) background).getColor(), selectBackgroundInfo.getAlpha());
            }
        }
        jo.put("currentColor", currentColor);
        // Client-side click handler: when the clicked point carries drillUpLink, that text is
        // evaluated as a JavaScript expression and its result is passed with the event to
        // FR.doHyperlink.
        jo.put("click", "function(dataPoint, event){if(dataPoint.drillUpLink){FR.doHyperlink(event, (new Function(\"return \" + dataPoint.drillUpLink))(), true)}}");

        return jo;
    }
}
