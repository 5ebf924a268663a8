/*
 * Deprecated facade that reads and writes widget definitions as XML (file name widgets.xml) but
 * stores everything in WidgetInfoConfig. Each config method forwards to
 * WidgetInfoConfig.getInstance(). The provider instance is created lazily and dropped when the
 * environment changes, so the next getProviderInstance call builds a new one. readXML is fed
 * element by element: the attribute pass clears the store, then each named WidgetConfig entry is
 * put, and the IM element replaces the icon manager. writeXML emits the map under the same tag
 * names.
 */
package com.fr.form.ui;

import com.fr.base.IconManager;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

@Deprecated
public class WidgetManager extends XMLFileManager implements XMLable, WidgetManagerProvider {
    private static final String WIDGET_FILE_NAME = "widgets.xml";
    public static final String XML_TAG = "WidgetManager";

    /**
     * Set to null by envChanged; volatile so the double-checked creation in getProviderInstance
     * publishes it fully.
     */
    private static volatile WidgetManagerProvider widgetManager = null;

    public String fileName() {
        return WIDGET_FILE_NAME;
    }

    public static WidgetManager getInstance() {
        // The cast holds because the only value ever assigned to the field is a new WidgetManager.
        return (WidgetManager) getProviderInstance();
    }

    public String getNameSpace() {
        return XML_TAG;
    }

    public static WidgetManagerProvider getProviderInstance() {
        if (widgetManager == null) {
            // Locks on the interface's class object, so any other code synchronizing on
            // WidgetManagerProvider.class shares this lock.
            synchronized (WidgetManagerProvider.class) {
                if (widgetManager == null) {
                    widgetManager = new WidgetManager();
                }
            }
        }
        return widgetManager;
    }

    public void readFromInputStream(InputStream inputStream) throws Exception {
        // Parses into a throwaway WidgetManager. Its readXML writes through to the shared
        // WidgetInfoConfig, so the parsed configs land there even though wm itself is discarded.
        WidgetManager wm = new WidgetManager();
        XMLTools.readInputStreamXML(wm, inputStream);
    }

    static {
        // 监听到环境变量变化, 重新init()
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                WidgetManager.envChanged();
            }
        });
    }

    private static void envChanged() {
        // Only drops the reference; the configs held in WidgetInfoConfig are left as they are.
        widgetManager = null;
    }

    public Iterator getWidgetConfigNameIterator() {
        return WidgetInfoConfig.getInstance().getWidgetConfigNameIterator();
    }
    
    public IconManager getIconManager(){
        return WidgetInfoConfig.getInstance().getIconManager();
    }

    public WidgetConfig getWidgetConfig(String widgetname) {
        return WidgetInfoConfig.getInstance().getWidgetConfig(widgetname);
    }

    public void putWidgetConfig(String widgetname, WidgetConfig wc) {
        WidgetInfoConfig.getInstance().putWidgetConfig(widgetname, wc);
    }
    
    public boolean renameWidgetConfig(String oldName, String newName) {
        return WidgetInfoConfig.getInstance().renameWidgetConfig(oldName, newName);
    }

    public void removeWidgetConfig(String widgetname) {
        WidgetInfoConfig.getInstance().removeWidgetConfig(widgetname);
    }

    public void clearAllWidgetConfig() {
        WidgetInfoConfig.getInstance().clearAllWidgetConfig();
    }

    public void readXML(XMLableReader reader) {
        // On the attribute pass the whole store is cleared, so entries read from the children
        // replace earlier ones rather than joining them.
        if (reader.isAttr()) {
            clearAllWidgetConfig();
        }

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String version = reader.getElementValue();
                if (version != null) {
                    reader.setXmlVersionByString(version);
                }
            } else if ("WidgetConfigMap".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && reader.getTagName().equals("WidgetConfig")) {
                            String widgetname = null;
                            WidgetConfig wc = null;

                            String attributeValue;
                            if ((attributeValue = reader.getAttrAsString("name", null)) != null) {
                                widgetname = attributeValue;
                            }
                            
                            // An entry without a name attribute is skipped entirely, and one whose
                            // config reads as null is not stored.
                            if (widgetname == null) {
                                return;
                            }

                            if ((wc = WidgetXmlUtils.readXMLWidgetConfig(reader)) != null) {
                                putWidgetConfig(widgetname, wc);
                            }

                        }
                    }
                });
            } else if ("IM".equals(tagName)) {
                // Reads the IM content into the object IconManager.getIconManager() returns, then
                // stores that object as the config's icon manager.
                IconManager iconManager = IconManager.getIconManager();
                reader.readXMLObject(iconManager);
                WidgetInfoConfig.getInstance().setIconManager(iconManager);
            }

        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        // The map tag is written only when at least one name exists; the loop writes one entry per
        // name.
        Iterator widgetNameIt = getWidgetConfigNameIterator();
        if (widgetNameIt.hasNext()) {
            writer.startTAG("WidgetConfigMap");
            while (widgetNameIt.hasNext()) {
                String widgetname = (String) widgetNameIt.next();
                // Each entry is written from the clone returned by getWidgetConfig, keyed by its
                // name.
                WidgetXmlUtils.writeXMLWidgetConfig(writer, getWidgetConfig(widgetname), widgetname);
            }
            writer.end();
        }
        // The icon manager is written after the map and inside the WidgetManager tag.
        WidgetInfoConfig.getInstance().getIconManager().writeXML(writer);
        writer.end();
    }



    /**
     * Drops the current provider and at once creates a new one.
     */
    public static void reinit() {
        envChanged();
        getProviderInstance();
    }


    public Object clone() throws CloneNotSupportedException {
        
        // The class has no instance fields, so the superclass copy is the whole clone.
        return (WidgetManager) super.clone();
    }
}
