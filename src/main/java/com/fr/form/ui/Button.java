/*
 * A push button widget with text, an icon name and hotkeys. It sends them to the page as JSON and
 * saves each as a child tag in its XML.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按钮: 文字, 图标和快捷键.
 */
public class Button extends Widget {

    private String text;
    private String iconName;
    private String hotkeys;

    public Button() {
    }

    public Button(String text) {
        this.text = text;
    }

    @Override
    public String getXType() {
        return "button";
    }

    @Override
    public String[] supportedEvents() {
        // Only click is offered as an event.
        return new String[]{"click"};
    }

    public String getText() {
        // Never returns null, so the JSON always carries a text key, empty when unset.
        return text == null ? StringUtils.EMPTY : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getHotkeys() {
        return hotkeys;
    }

    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        jo.put("text", getText());
        // Icon and hotkeys are sent only when non-empty; null and empty are treated alike here.
        if (StringUtils.isNotEmpty(iconName)) {
            jo.put("icon", iconName);
        }
        if (StringUtils.isNotEmpty(hotkeys)) {
            jo.put("hotkeys", hotkeys);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Superclass tags are read first; each of the three tags fills one field, and other tags
        // change nothing here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Text".equals(tagName)) {
                this.text = reader.getElementValue();
            } else if ("IconName".equals(tagName)) {
                this.iconName = reader.getElementValue();
            } else if ("Hotkeys".equals(tagName)) {
                this.hotkeys = reader.getElementValue();
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Null fields are skipped, so they stay null after reading back, while an empty text is
        // still written.
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        if (iconName != null) {
            writer.startTAG("IconName").textNode(iconName).end();
        }
        if (hotkeys != null) {
            writer.startTAG("Hotkeys").textNode(hotkeys).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the raw fields, not getText, on top of the Widget equals.
        return obj instanceof Button && super.equals(obj)
                && ComparatorUtils.equals(text, ((Button) obj).text)
                && ComparatorUtils.equals(iconName, ((Button) obj).iconName)
                && ComparatorUtils.equals(hotkeys, ((Button) obj).hotkeys);
    }
}
