/*
 * Toolbar holding an ordered list of child widgets, mostly buttons. Children are added at the end
 * or at the front, and null is ignored. The list order is kept in the web config's "items" array,
 * in the XML written after the parent's tags, and in equals. readXML empties the list when the
 * reader is on the element's attributes, then appends one widget for each Widget child tag, so
 * reading replaces the old content. clone copies each child.
 */
package com.fr.form.ui;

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

/**
 * 工具栏: 依次排列的一组控件(多为按钮).
 */
public class ToolBar extends Widget {

    /**
     * Never holds null, because both add methods skip null.
     */
    private List<Widget> widgets = new ArrayList<Widget>();

    public ToolBar() {
    }

    /**
     * The array itself must not be null. Null entries in it are skipped by addWidget.
     */
    public ToolBar(Widget[] widgets) {
        for (Widget widget : widgets) {
            addWidget(widget);
        }
    }

    @Override
    public String getXType() {
        return "toolbar";
    }

    public void addWidget(Widget widget) {
        if (widget != null) {
            widgets.add(widget);
        }
    }

    /**
     * 加到最前面
     */
    public void addWidgetAhead(Widget widget) {
        if (widget != null) {
            // Inserting at index 0 shifts every existing child one place later.
            widgets.add(0, widget);
        }
    }

    public int getWidgetSize() {
        return widgets.size();
    }

    public Widget getWidget(int index) {
        // An index outside 0..getWidgetSize()-1 throws IndexOutOfBoundsException.
        return widgets.get(index);
    }

    public void clearWidgets() {
        widgets.clear();
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        JSONArray items = new JSONArray();
        for (Widget widget : widgets) {
            // Each child builds its own config with the same repository, calculator and visitor.
            // The items keep list order.
            items.put(widget.createJSONConfig(repository, cal, visitor));
        }
        jo.put("items", items);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Attributes are read before the child tags, so clearing here drops earlier content before
        // the children are appended again.
        if (reader.isAttr()) {
            widgets.clear();
        }
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            addWidget(WidgetXmlUtils.readWidget(reader));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (Widget widget : widgets) {
            WidgetXmlUtils.writeXMLWidget(writer, widget);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ToolBar cloned = (ToolBar) super.clone();
        // A new list is needed because super.clone shares the field. Without it, both toolbars
        // would edit one list.
        cloned.widgets = new ArrayList<Widget>();
        for (Widget widget : widgets) {
            cloned.widgets.add((Widget) widget.clone());
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // List.equals compares children one by one in order, so the same widgets in a different
        // order are not equal.
        return obj instanceof ToolBar && super.equals(obj) && widgets.equals(((ToolBar) obj).widgets);
    }
}
