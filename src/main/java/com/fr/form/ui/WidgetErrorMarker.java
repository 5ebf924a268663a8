/*
 * Stands in for a widget tag whose class could not be resolved, keeping what was read for it.
 * build creates an empty marker and lets the reader fill its holder through readXML. It then
 * returns whatever the holder's getTarget gives back for that marker. readXML and writeXML hand
 * everything to the holder, so the captured content is written back out unchanged.
 */
package com.fr.form.ui;

import com.fr.stable.AssistUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ClassNotFoundHolder;

/**
 * <p>
 *     如果一个含有wm标签的模板找不到这个标签的解析文件,就保存这个标签的文本内容
 * </p>
 */
public class WidgetErrorMarker extends Label {
    private ClassNotFoundHolder<Widget> holder = new ClassNotFoundHolder<Widget>();
    /**
     * Private, so outside this class instances come only from build; clone copies through
     * super.clone.
     */
    private WidgetErrorMarker(){}

    public ClassNotFoundHolder<Widget> getHolder() {
        return holder;
    }

    public static Widget build(XMLableReader xmLableReader) {
        WidgetErrorMarker widgetErrorMarker = new WidgetErrorMarker();
        xmLableReader.readXMLObject(widgetErrorMarker);
        return widgetErrorMarker.holder.getTarget(widgetErrorMarker);
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetErrorMarker clone = (WidgetErrorMarker) super.clone();
        // Replaces the holder reference that super.clone copied with holder.clone(), so the copy
        // holds its own holder rather than this marker's reference.
        clone.holder = holder.clone();
        return clone;
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof WidgetErrorMarker && AssistUtils.equals(holder, ((WidgetErrorMarker) obj).holder);
    }

    public int hashCode() {
        return super.hashCode() + AssistUtils.hashCode(holder);
    }

    public void readXML(XMLableReader reader) {
        holder.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        holder.writeXML(writer);
    }
}
