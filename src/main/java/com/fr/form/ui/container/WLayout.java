/*
 * Base container keeping an ordered list of child widgets, which may themselves be layouts. The
 * list drives the web config's "items" array, the XML written after the optional custom title tag,
 * recursive lookup by name, and visibility toggling. readXML clears the list when the reader is on
 * the element's attributes, then appends a widget for each Widget child tag. clone copies each
 * child.
 */
package com.fr.form.ui.container;

import com.fr.form.main.Form;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetXmlUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 布局容器: 按顺序放着一组控件.
 */
public abstract class WLayout extends Widget {

    private static final String TITLE_TAG = "CustomTitle";

    /**
     * Never holds null, because addWidget skips null.
     */
    private List<Widget> widgets = new ArrayList<Widget>();
    private String customTitleName;

    public int getWidgetCount() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        return widgets.get(index);
    }

    public void addWidget(Widget widget) {
        if (widget != null) {
            widgets.add(widget);
        }
    }

    public boolean removeWidget(Widget widget) {
        // List.remove uses equals, so it drops the first equal child, which may be a different
        // instance. It returns false when nothing matched.
        return widgets.remove(widget);
    }

    /**
     * 按名字找控件(包括嵌套布局中的), 不区分大小写
     */
    public Widget getWidgetByName(String name) {
        // A null name finds nothing, and children without a name never match.
        if (name == null) {
            return null;
        }
        // Depth first: each child's own name is checked before the search goes into it. For
        // example, looking for "a" finds a direct child named "A" before any deeper "a" inside an
        // earlier nested layout.
        for (Widget widget : widgets) {
            if (name.equalsIgnoreCase(widget.getWidgetName())) {
                return widget;
            }
            if (widget instanceof WLayout) {
                Widget found = ((WLayout) widget).getWidgetByName(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 用户自定义的标题(可含公式), 没有时为null
     */
    public String getCustomTitleName() {
        return customTitleName;
    }

    public void setCustomTitleName(String customTitleName) {
        this.customTitleName = customTitleName;
    }

    /**
     * 切换容器里一个控件的显示, 结果写进jo
     */
    public void setCompVisible(Widget widget, JSONObject jo, boolean visible, Form form, Map paramMap) throws JSONException {
        // Only direct children are handled. A widget inside a nested layout is ignored here.
        if (widget == null || !widgets.contains(widget)) {
            return;
        }
        // This changes the widget itself, so later configs and XML output keep the new state.
        widget.setVisible(visible);
        JSONArray items = new JSONArray();
        // Reports the name and visibility of every direct child, not just the changed one, so the
        // client can refresh all of them.
        for (Widget w : widgets) {
            items.put(JSONObject.create().put("widgetName", w.getWidgetName()).put("visible", w.isVisible()));
        }
        jo.put("items", items);
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        JSONArray items = new JSONArray();
        for (Widget widget : widgets) {
            items.put(widget.createJSONConfig(repository, cal, visitor));
        }
        jo.put("items", items);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            // Attributes are read before the child tags, so clearing here drops old children
            // before they are appended again.
            widgets.clear();
        }
        if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
            addWidget(WidgetXmlUtils.readWidget(reader));
        } else if (reader.isChildNode() && TITLE_TAG.equals(reader.getTagName())) {
            customTitleName = reader.getAttrAsString("name", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The title tag is written before the children.
        if (customTitleName != null) {
            writer.startTAG(TITLE_TAG).attr("name", customTitleName).end();
        }
        for (Widget widget : widgets) {
            WidgetXmlUtils.writeXMLWidget(writer, widget);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WLayout cloned = (WLayout) super.clone();
        // A fresh list stops the clone from sharing children with this layout.
        cloned.widgets = new ArrayList<Widget>();
        for (Widget widget : widgets) {
            cloned.widgets.add((Widget) widget.clone());
        }
        return cloned;
    }
}
