/*
 * Base class of every form control: a name, a visible flag, an enabled flag and the event
 * listeners inherited from Observer. Subclasses give the web type through getXType. They extend
 * createJSONConfig, readXML, writeXML, equals and clone by calling super first and then adding
 * their own fields. The defaults here fit a control with no data: no dependencies, an empty async
 * data array, values passed through unchanged, and an exported image that just draws the value's
 * text.
 */
package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.form.event.Observer;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 控件: 有名字, 可见/可用状态和事件, 在网页端以JSON配置输出.
 */
public abstract class Widget extends Observer implements XMLable {

    /**
     * Tag that containers (toolbars, layouts) look for when reading their child widgets.
     */
    public static final String XML_TAG = "Widget";
    /**
     * 控件通用属性的标签
     */
    public static final String ATTR_TAG = "WidgetAttr";
    public static final String NAME_TAG = "WidgetName";
    /**
     * 计算控件值时, 算子里放当前控件名的键
     */
    public static final CalculatorKey NAME = CalculatorKey.createKey("$$widget_name");

    protected String widgetName;
    private boolean visible = true;
    private boolean enabled = true;
    /**
     * Transient and left out of the XML, equals and hashCode. Only the shallow clone carries it
     * over.
     */
    private transient boolean chartRelated = false;

    /**
     * 网页端的控件类型
     */
    public abstract String getXType();

    public String getWidgetName() {
        return widgetName;
    }

    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 是否是可以编辑值的控件
     */
    public boolean isEditor() {
        return false;
    }

    public boolean isChartRelated() {
        return chartRelated;
    }

    public void setChartRelated(boolean chartRelated) {
        this.chartRelated = chartRelated;
    }

    /**
     * 是否是给出的类型之一
     */
    public boolean acceptType(Class... types) {
        // Null entries are skipped, and an empty argument list gives false. For example, a Radio
        // passed ToggleButton.class gives true, because isInstance accepts subclasses.
        for (Class type : types) {
            if (type != null && type.isInstance(this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] supportedEvents() {
        // Subclasses override this to add events of their own.
        return new String[]{"afterinit", "click"};
    }

    /**
     * 控件的值依赖的其它控件或参数名
     */
    public String[] dependence(CalculatorProvider cal) {
        return new String[0];
    }

    /**
     * 网页端控件的配置
     */
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = JSONObject.create();
        // Only non-default values are written. A visible, enabled, unnamed widget with no
        // listeners therefore gives just {"type": ...}.
        jo.put("type", getXType());
        if (StringUtils.isNotEmpty(widgetName)) {
            jo.put("widgetName", widgetName);
        }
        if (!visible) {
            jo.put("invisible", true);
        }
        if (!enabled) {
            jo.put("disabled", true);
        }
        if (getListenerSize() > 0) {
            jo.put("listeners", createJSONListener(repository));
        }
        return jo;
    }

    /**
     * 控件需要异步取的数据(下拉数据, 树节点等), 没有时为空数组
     */
    public JSONArray createJSONData(SessionProvider sessionID, Calculator cal, HttpServletRequest req) throws Exception {
        return new JSONArray();
    }

    /**
     * 格子的值输出到网页端控件配置里的形式
     */
    public Object value2Config(Object value, CalculatorProvider cal) {
        return value;
    }

    /**
     * 把网页端提交的文本转为控件的值
     */
    public Object dealWithPresentableValue(String value) throws Exception {
        return value;
    }

    /**
     * 控件显示为图片时(导出, 打印)的样子: 白底上画出值的文本
     */
    public BufferedImage toImage(Object value, int width, int height, Style style, Calculator cal) {
        // Each size is raised to at least 1 because BufferedImage rejects zero or negative sizes.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        // A null value or empty text leaves a plain white image.
        String text = value == null ? StringUtils.EMPTY : Utils.objectToString(value);
        if (StringUtils.isNotEmpty(text)) {
            if (style != null && style.getFRFont() != null) {
                g.setFont(style.getFRFont());
                g.setColor(style.getFRFont().getForeground());
            } else {
                g.setColor(Color.BLACK);
            }
            FontMetrics fm = g.getFontMetrics();
            // The baseline centres the text vertically, 2 px from the left edge. For example,
            // height 20, ascent 12 and descent 3 give y = (20+12-3)/2 = 14 with integer division.
            g.drawString(text, 2, (height + fm.getAscent() - fm.getDescent()) / 2);
        }
        // Releases the graphics context. The image keeps what was drawn.
        g.dispose();
        return image;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ATTR_TAG.equals(tagName)) {
                // Missing attributes default to false, so an absent flag means visible and
                // enabled, which matches writeXML omitting them.
                this.visible = !reader.getAttrAsBoolean("invisible", false);
                this.enabled = !reader.getAttrAsBoolean("disabled", false);
            } else if (NAME_TAG.equals(tagName)) {
                this.widgetName = reader.getAttrAsString("name", null);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The WidgetAttr tag is always written, even with no attributes. The name tag follows, and
        // then the parent's content.
        writer.startTAG(ATTR_TAG);
        if (!visible) {
            writer.attr("invisible", true);
        }
        if (!enabled) {
            writer.attr("disabled", true);
        }
        writer.end();
        if (widgetName != null) {
            writer.startTAG(NAME_TAG).attr("name", widgetName).end();
        }
        super.writeXML(writer);
    }

    @Override
    public boolean equals(Object obj) {
        // chartRelated is not compared.
        return obj instanceof Widget
                && super.equals(obj)
                && ComparatorUtils.equals(widgetName, ((Widget) obj).widgetName)
                && visible == ((Widget) obj).visible
                && enabled == ((Widget) obj).enabled;
    }

    @Override
    public int hashCode() {
        // Uses the same name and flags that equals compares, so equal widgets hash alike.
        return AssistUtils.hashCode(widgetName, visible, enabled);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy. Subclasses with mutable fields (lists, rules) replace them after calling
        // this.
        return super.clone();
    }

    @Override
    public String toString() {
        // For example, "text[name1]", or just "text" when there is no name.
        return getXType() + (widgetName == null ? "" : "[" + widgetName + "]");
    }
}
