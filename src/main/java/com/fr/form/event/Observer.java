/*
 * Abstract base for objects that keep an ordered collection of Listeners, accepting only those
 * whose event name is in supportedEvents() or can be renamed to one through getConvertMap().
 * readXML clears the collection on the element's attributes, then reads each Listener child,
 * passes it through dealWithListener4Compatible and hands it to addListener, so unsupported events
 * are dropped on load. writeXML writes the listeners in stored order. createJSONListener turns
 * them into a JSON array through createListeners and each Listener's createJSONConfig.
 */
package com.fr.form.event;

import com.fr.base.Utils;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.config.utils.UniqueKey;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class Observer extends UniqueKey implements FCloneable, Serializable  {
	/**
	 * The List casts in getListener and writeXML rely on the ArrayList created in the constructor.
	 */
	private XmlColConf<Collection<Listener>> listeners;

	public Observer(){
		listeners = XmlHolders.collection(new ArrayList<Listener>(), Listener.class);
	}

	/**
	 * 加入一个事件
	 * 
	 * @param listener 监听事件
	 */
	public void addListener(Listener listener) {
		// A null listener, or an empty supported-event list, is silently ignored. Duplicates are
		// not checked.
		if (listener == null) {
			return;
		}
		String[] events = supportedEvents();
		if (ArrayUtils.isEmpty(events)) {
			return;
		}
		for (String event : events) {
			if (ComparatorUtils.equals(event, listener.getEventName())) {
				listeners.add(listener);
				return;
			}
		}
		// Example: with map {"old": "click"}, a listener for "old" is renamed "click" on the
		// passed object itself and then added; a name in neither list is dropped.
		Map map = getConvertMap();
		if (map != null && map.containsKey(listener.getEventName())) {
			listener.setEventName(Utils.objectToString(map.get(listener.getEventName())));
			listeners.add(listener);
		}

	}
	
	/**
	 * Null means no renaming, so only exact supported names are accepted.
	 */
	protected Map getConvertMap() {
		return null;
	}
	
	/**
	 * 根据索引得到事件
	 * 
	 * @param i 哪个事件
	 * @return 事件
	 */
	public Listener getListener(int i) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
		return ((List<Listener>) listeners.get()).get(i);
	}

	/**
	 * 得到事件的个数
	 * @return 事件个数
	 */
	public int getListenerSize() {
		return listeners.get().size();
	}

	/**
	 * 清除所有事件
	 */
	public void clearListeners() {
		listeners.clear();
	}

	/**
	 * The repository is not used here; the result is a fresh array in stored order holding the
	 * same Listener objects.
	 */
	public Listener[] createListeners(Repository repo) {
		Listener[] ls = new Listener[listeners.get().size()];
		listeners.get().toArray(ls);
		return ls;
	}

	/**
	 * This method returns a list of supported events names implemented in the widget.
	 */
	public abstract String[] supportedEvents();

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Observer 
				&& ComparatorUtils.equals(listeners,((Observer)obj).listeners); //listeners 顺序是加进去的顺序
	}
	
	/**
	 * 从reader中读取Observer部分的信息写入自身.
	 * 
	 * @param reader 读文件的流.
	 */
	public void readXML(XMLableReader reader) {
		// Clearing on the attribute pass makes a read replace the existing listeners instead of
		// appending to them.
		if (reader.isAttr()) {
			this.clearListeners();
		}
		if(reader.isChildNode()){
		    if (reader.getTagName().equals(Listener.XML_TAG)) {
				Listener listener = new Listener();
				reader.readXMLObject(listener);
				dealWithListener4Compatible(listener); // 兼容性处理
				this.addListener(listener);
		    }
		}
	}

	protected void dealWithListener4Compatible(Listener listener){
		
	}
	
    /**
     * 将Observer部分的信息写入xml文件.
     * 
     * @param writer  写文件的流.
     */
	public void writeXML(XMLPrintWriter writer) {
		int count = this.listeners.get().size();
		for (int i = 0; i < count; i++) {
			Listener listener = ((List<Listener>) this.listeners.get()).get(i);
			listener.writeXML(writer);
		}
	}

	/**
	 * 拷贝
	 * 
	 * @return 观测者
	 * @throws CloneNotSupportedException 不支持拷贝的或拷贝错误时抛出
	 */
	public Object clone() throws CloneNotSupportedException {
		Observer observer = (Observer) super.clone();
        // Replaces the holder reference that super.clone shared with a clone of that holder.
        observer.listeners = (XmlColConf<Collection<Listener>>) listeners.clone();
		
		return observer;
	}
	
    public JSONArray createJSONListener(Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        for (Listener l : this.createListeners(repo)) {
            ja.put(l.createJSONConfig(repo));
        }
        return ja;
    }
}
