/*
 * Base for links that open a target. On top of the evaluated parameters under "para", it adds the
 * link type, target frame, title, post flag and window size to the JSON. Setters replace null or
 * empty input with defaults, and readXML and writeXML carry the frame, size and title in their own
 * child elements after the parameters.
 */
package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

/**
 * A link that opens a target (a window, a frame, a dialog): it keeps the target frame, the title
 * and the size of a new window, and turns its parameters into the JSON the browser sends.
 */
public abstract class Hyperlink extends AbstractJavaScript {

    public static final String NEW_WINDOW = "_blank";
    public static final String DIALOG = "_dialog";

    /**
     * The defaults are a new window, no title, and size 0, which writeXML omits.
     */
    private String targetFrame = NEW_WINDOW;
    private String title = StringUtils.EMPTY;
    private int width = 0;
    private int height = 0;

    /**
     * The kind of link the browser dispatches on ("report", "web" ...).
     */
    protected abstract String getHyperlinkType();

    protected boolean isPost() {
        return false;
    }

    public String getTargetFrame() {
        return targetFrame;
    }

    public void setTargetFrame(String targetFrame) {
        // Null or empty input falls back to a new window, so the target is never empty.
        this.targetFrame = StringUtils.isEmpty(targetFrame) ? NEW_WINDOW : targetFrame;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? StringUtils.EMPTY : title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public JSONObject createJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.createJSONObject(repository);
        jo.put("type", getHyperlinkType());
        jo.put("target", getTargetFrame());
        jo.put("title", getTitle());
        // isPost is false here and can be overridden to set byPost to true.
        jo.put("byPost", isPost());
        jo.put("feature", features4NewWindow(repository));
        return jo;
    }

    /**
     * The size of the window or dialog the link opens; a size of 0 lets the browser choose.
     */
    public JSONObject features4NewWindow() {
        JSONObject jo = JSONObject.create();
        // Only positive sizes are sent: width 600 and height 0 give {"width":600}.
        if (width > 0) {
            jo.put("width", width);
        }
        if (height > 0) {
            jo.put("height", height);
        }
        return jo;
    }

    public JSONObject features4NewWindow(Repository repository) {
        // Ignores the repository and delegates, so subclasses can override either form.
        return features4NewWindow();
    }

    /**
     * Puts the parameters of the current request that the link does not set itself.
     */
    protected void putExtendParameters(Repository repository, JSONObject jo) throws JSONException {
        Map<String, Object> map = repository.getReportParameterMap();
        if (map == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Keys already in the object win, so parameters the link put there earlier are not
            // overwritten by request values.
            if (!jo.has(entry.getKey())) {
                jo.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Puts the link's own parameters, by name, with their formulas evaluated.
     */
    protected void para2JSON(JSONObject jo) throws JSONException {
        // The same evaluated values as under "para", but placed at the top level of the given
        // object.
        for (Map.Entry<String, Object> entry : evalParameters().entrySet()) {
            jo.put(entry.getKey(), entry.getValue());
        }
    }

    public void readXML(XMLableReader reader) {
        // The parameters are read first; the other tags are checked on the same node.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (ComparatorUtils.equals(tag, "TargetFrame")) {
                String value = reader.getElementValue();
                // A missing value leaves the current frame unchanged.
                if (value != null) {
                    setTargetFrame(value);
                }
            } else if (ComparatorUtils.equals(tag, "Features")) {
                // A missing attribute reads as 0, meaning no size.
                setWidth(reader.getAttrAsInt("width", 0));
                setHeight(reader.getAttrAsInt("height", 0));
            } else if (ComparatorUtils.equals(tag, "Title")) {
                String value = reader.getElementValue();
                if (value != null) {
                    setTitle(value);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The frame is always written, even when it is the default.
        writer.startTAG("TargetFrame").textNode(targetFrame).end();
        // Both sizes are written when either is positive; a width of 0 then reads back as 0.
        if (width > 0 || height > 0) {
            writer.startTAG("Features").attr("width", width).attr("height", height).end();
        }
        if (StringUtils.isNotEmpty(title)) {
            writer.startTAG("Title").textNode(title).end();
        }
    }

    public boolean equals(Object ob) {
        if (!(ob instanceof Hyperlink) || !super.equals(ob)) {
            return false;
        }
        Hyperlink other = (Hyperlink) ob;
        // Parameters are compared by super.equals. hashCode is inherited and uses only the
        // parameter array, so links that differ just in frame or size share a hash.
        return ComparatorUtils.equals(targetFrame, other.targetFrame)
                && ComparatorUtils.equals(title, other.title)
                && width == other.width && height == other.height;
    }
}
