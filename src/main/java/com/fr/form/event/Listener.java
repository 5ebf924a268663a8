/*
 * Holds one event binding (an event name, an optional target widget name, a run-once flag and a
 * JavaScript action) and turns it into XML and into a JSON config for the page. The XML reader
 * calls readXML for the element's attributes and for its child nodes to fill the fields. writeXML
 * emits the same attribute names and a JavaScript child. createJSONConfig wraps the action in a
 * one-argument function. equals compares all four fields, and clone gives the copy its own cloned
 * action.
 */
package com.fr.form.event;

import com.fr.config.utils.UniqueKey;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.AbstractJavaScript;
import com.fr.js.JavaScript;
import com.fr.js.JavaScriptImpl;
import com.fr.js.JavaScriptXMLUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.json.JSONVariable;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 解释一个监听. 即模板事件时执行的代码.
 * 
 */
public class Listener extends UniqueKey implements XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "Listener";
    private String targetWidget; // 为空时,表示模板事件
    private String eventName;
    /**
     * Written to XML only when true, so an absent "once" attribute reads back as false.
     */
    private boolean invokeOnce = false;
    /**
     * May be null; createJSONConfig, toString, writeXML and clone each check for that.
     */
    private JavaScript action;
    
    public Listener() {
    	
    }

    /**
     * Always false for this class.
     */
    public boolean isDefault() {
    	return false;
    }
    
    public Listener(String eventName) {
        this(eventName, null);
    }

    public Listener(String eventName, JavaScript action) {
        this(eventName, action, false);
    }

    public Listener(String eventName, JavaScript action, boolean once) {
        this(null, eventName, action, once);
    }
    
    public Listener(String targetWidget, String eventName, JavaScript action) {
        this(targetWidget, eventName, action, false);
    }
    
    /**
     * Every shorter constructor ends here: an omitted target or action becomes null and an omitted
     * flag becomes false.
     */
    public Listener(String targetWidget, String eventName, JavaScript action, boolean once) {
        setTargetWidget(targetWidget);
        setEventName(eventName);
        setAction(action);
        setInvokeOnce(once);
    }
    
    /**
     * Getter.
     * @return 目标控件名称
     */
    public String getTargetWidget() {
        return targetWidget;
    }

    /**
     * Setter.
     * @param targetWidget 目标控件名称 
     */
    public void setTargetWidget(String targetWidget) {
        this.targetWidget = targetWidget;
    }
    
    /**
     * 返回事件名
     * 
     * @return 返回事件名
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * 设置事件名
     * 
     * @param s 事件名
     */
    public void setEventName(String s) {
        this.eventName = s;
    }
    
    /**
     * 是否只执行一次
     * 
     * @return 是则返回true
     */
    public boolean isInvokeOnce() {
        return this.invokeOnce;
    }

    /**
     * 设置是否只执行一次
     * 
     * @param bool 布尔值
     */
    public void setInvokeOnce(boolean bool) {
        this.invokeOnce = bool;
    }

    /**
     * 返回监听的动作
     * 
     * @return 监听的动作
     */
    public JavaScript getAction() {
        return this.action;
    }

    /**
     * 设置监听的动作
     * 
     * @param js 动作
     */
    public void setAction(JavaScript js) {
        this.action = js;
    }
    
    /**
     * Builds a JSON object with keys target, eventName, once and action. For example, target
     * "btn", event "click" and once false give target as a JSONVariable of "btn", eventName
     * "click", once false, and a function of e. The target key is left out when blank.
     */
    public JSONObject createJSONConfig(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();
        String targetWidget = getTargetWidget();
        if (StringUtils.isNotBlank(targetWidget)) {
            jo.put("target", new JSONVariable(targetWidget));
        }
        jo.put("eventName", getEventName());
        jo.put("once", isInvokeOnce());
		// A missing action becomes an empty JavaScriptImpl so the "action" key always holds a
		// function; the stored field stays null.
		JavaScript js = getAction() == null ? new JavaScriptImpl() : getAction();
		// The cast assumes the calculator attribute is a Boolean when present. When it is true,
		// the flag is set on the stored action object itself, so it stays on this listener after
		// the call.
		Object shouldRecalculate = repository.getCalculator().getAttribute(
				AbstractJavaScript.RECALCULATE_TAG);
		if (shouldRecalculate != null && ((Boolean) shouldRecalculate)) {
			// 标记需要重新计算
			js.setShouldRecalculate(true);
		}
        // The function takes a single parameter named e, and its body is the action's script for
        // this repository and device.
        jo.put("action",
               new JSONFunction(new String[]{"e"}, js.createJS(repository), repository.getDevice()));
        return jo;
    }

    /**
     * 从xml中读取该监听事件
     * 
     * @param reader 读取的流
     */
    @Override
    public void readXML(XMLableReader reader) {
        String tmpName;
        // An absent target or event attribute leaves the current value unchanged, but an absent
        // once attribute resets the flag to false.
        if (reader.isAttr()) {
            if ((tmpName = reader.getAttrAsString("target", null)) != null)
            	this.setTargetWidget(tmpName);
            if ((tmpName = reader.getAttrAsString("event", null)) != null)
                this.setEventName(tmpName);
            this.setInvokeOnce(reader.getAttrAsBoolean("once", false));

        }

        if (reader.isChildNode()) {
            // Only a child named exactly "JavaScript" is read; any other child tag is ignored.
            if (reader.getTagName().equals("JavaScript")) {
                this.setAction(JavaScriptXMLUtils.readJavaScript(reader));
            }
        }
    }

    /**
     * 将监听事件写入xml流
     * 
     * @param writer 写入的流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A blank target or event name is not written, so it reads back as null on a new Listener.
        if (StringUtils.isNotBlank(this.getTargetWidget())) {
            writer.attr("target", this.getTargetWidget());
        }
        if (StringUtils.isNotBlank(this.getEventName())) {
            writer.attr("event", this.getEventName());
        }
        if (this.isInvokeOnce()) {
            writer.attr("once", this.isInvokeOnce());
        }
        if (this.getAction() != null) {
            GeneralXMLTools.writeXMLable(writer, this.getAction(), "JavaScript");
        }

        writer.end();
    }

    @Override
    public String toString() {
        // Gives an empty string without an action, else eventName:action class name, e.g.
        // "click:com.fr.js.JavaScriptImpl".
        if (this.action == null) {
            return "";
        }

        return this.eventName + ":" + this.action.getClass().getName();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof Listener)) {
            return false;
        }

        return ComparatorUtils.equals(this.getTargetWidget(), ((Listener) obj).getTargetWidget())
        		&& ComparatorUtils.equals(this.getEventName(), ((Listener)obj).getEventName())
                && ComparatorUtils.equals(this.getAction(), ((Listener) obj).getAction())
                && this.isInvokeOnce() == ((Listener) obj).isInvokeOnce();
    }

    /**
     * 拷贝
     * 
     * @return Listener对象
     * @throws CloneNotSupportedException 有不支持拷贝的或拷贝错误时抛出
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the strings and flag by reference; the action is cloned so changing
        // the copy's action leaves this one unchanged.
        Listener listener = (Listener) super.clone();
        if (this.action != null) {
            listener.action = (JavaScript) this.action.clone();
        }

        return listener;
    }
	
}
