/*
 * Holds the toolbar managers and event listeners of one preview mode's web page, reads and writes
 * them as XML, turns the listeners into JSON for the browser, and deep-copies both on clone. The
 * reader calls readXML once per node: attributes of the content's own element go to the
 * readAttributes hook, a ToolBars child replaces the toolbar array, and each Listener child is
 * appended. writeXML keeps the same order: subclass attributes first, then the ToolBars element if
 * any toolbars exist, then every listener. Subclasses add their own settings only through the two
 * attribute hooks.
 */
package com.fr.report.web;

import com.fr.form.event.Listener;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the web page of one preview mode (page, write, view) shows: its toolbars and the
 * listeners of its events.
 */
public abstract class WebContent implements XMLable, Serializable {

    private static final String TOOLBARS = "ToolBars";

    /**
     * Never null: it starts empty and setToolBarManagers turns null into an empty array, so
     * writeXML and clone read its length without a check.
     */
    private ToolBarManager[] toolBarManagers = new ToolBarManager[0];
    private List<Listener> listeners = new ArrayList<Listener>();

    public ToolBarManager[] getToolBarManagers() {
        return toolBarManagers;
    }

    public void setToolBarManagers(ToolBarManager[] toolBarManagers) {
        // The given array is stored as it is, so later changes the caller makes to its slots show
        // through here.
        this.toolBarManagers = toolBarManagers == null ? new ToolBarManager[0] : toolBarManagers;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return listeners.get(index);
    }

    /**
     * The event listeners as the browser takes them; null when there are none.
     */
    public JSONArray createJSONListener(Repository repository) throws JSONException {
        // Callers get null rather than an empty array when nothing is registered, so they must
        // check for null.
        if (listeners.isEmpty()) {
            return null;
        }
        JSONArray ja = new JSONArray();
        for (Listener listener : listeners) {
            ja.put(listener.createJSONConfig(repository));
        }
        return ja;
    }

    public void readXML(XMLableReader reader) {
        // Return at once so that the child-node branches below do not run for the attribute pass.
        if (reader.isAttr()) {
            readAttributes(reader);
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (TOOLBARS.equals(tag)) {
            // Managers are gathered locally and set once, so a ToolBars element replaces any
            // managers already held; an empty ToolBars element leaves an empty array, and children
            // with other tags are skipped.
            final List<ToolBarManager> managers = new ArrayList<ToolBarManager>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && ToolBarManager.XML_TAG.equals(r.getTagName())) {
                        ToolBarManager manager = new ToolBarManager();
                        r.readXMLObject(manager);
                        managers.add(manager);
                    }
                }
            });
            setToolBarManagers(managers.toArray(new ToolBarManager[managers.size()]));
        } else if (Listener.XML_TAG.equals(tag)) {
            // Appended to the listeners already held, so reading into a content that already has
            // listeners keeps the old ones as well.
            Listener listener = new Listener();
            reader.readXMLObject(listener);
            addListener(listener);
        }
    }

    /**
     * Reads the attributes of the content's own element.
     */
    protected void readAttributes(XMLableReader reader) {
    }

    /**
     * Writes the attributes of the content's own element.
     */
    protected void writeAttributes(XMLPrintWriter writer) {
    }

    public void writeXML(XMLPrintWriter writer) {
        writeAttributes(writer);
        // An empty array writes no ToolBars element, and reading that back leaves the default
        // empty array, so the round trip holds.
        if (toolBarManagers.length > 0) {
            writer.startTAG(TOOLBARS);
            for (ToolBarManager manager : toolBarManagers) {
                manager.writeXML(writer);
            }
            writer.end();
        }
        for (Listener listener : listeners) {
            listener.writeXML(writer);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WebContent cloned = (WebContent) super.clone();
        // super.clone shares the array and list with the original; fresh containers with cloned
        // elements let the copy's toolbars and listeners change without touching the original.
        cloned.toolBarManagers = new ToolBarManager[toolBarManagers.length];
        for (int i = 0; i < toolBarManagers.length; i++) {
            cloned.toolBarManagers[i] = (ToolBarManager) toolBarManagers[i].clone();
        }
        cloned.listeners = new ArrayList<Listener>();
        for (Listener listener : listeners) {
            cloned.listeners.add((Listener) listener.clone());
        }
        return cloned;
    }
}
