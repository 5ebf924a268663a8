/*
 * Widget that points to a widget config by name and takes its editor status from the widget that
 * config builds. The name is saved in a WidgetConfigName tag only when set.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 引用控件管理里按名字登记的预定义控件.
 */
public class NameWidget extends Widget {

    private String name;

    public NameWidget() {
    }

    public NameWidget(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 引用的控件是否可编辑
     */
    @Override
    public boolean isEditor() {
        // Looks the name up in WidgetManager's provider on each call; a null name, an unknown name
        // or a config that builds no widget all give false.
        WidgetConfig config = name == null ? null : WidgetManager.getProviderInstance().getWidgetConfig(name);
        Widget widget = config == null ? null : config.toWidget();
        return widget != null && widget.isEditor();
    }

    @Override
    public String getXType() {
        return "namewidget";
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "WidgetConfigName".equals(reader.getTagName())) {
            this.name = reader.getAttrAsString("name", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (name != null) {
            writer.startTAG("WidgetConfigName").attr("name", name).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality also requires the same referenced name.
        return obj instanceof NameWidget && super.equals(obj) && ComparatorUtils.equals(name, ((NameWidget) obj).name);
    }
}
