/*
 * Keeps a name-keyed store of widget configs and an icon manager as configuration holders under
 * the "WidgetInfoConfig" namespace. It is reached through a lazily fetched single instance.
 * getWidgetConfig hands back clones of stored configs. put, rename, remove and clear act on the
 * stored map directly.
 */
package com.fr.form.ui;

import com.fr.base.IconManager;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlMapConf;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.FCloneable;
import com.fr.stable.ListMap;

import java.util.Iterator;
import java.util.Map;

public class WidgetInfoConfig extends Configuration implements FCloneable {


    /**
     * volatile so the double-checked lookup in getInstance sees a fully published instance; it
     * stays null until the first call.
     */
    private static volatile WidgetInfoConfig widgetInfoConfig = null;

    /**
     * getNameSpace returns a constant, so calling it during field initialization gives the same
     * namespace as any later call.
     */
    private XmlMapConf<Map<String, WidgetConfig>> nameWidgetConfigMap = XmlHolders.map(new ListMap(), String.class, WidgetConfig.class, true).setNameSpace(getNameSpace());

    private Conf<IconManager> iconManager = XmlHolders.obj("iconManager", IconManager.getIconManager(), IconManager.class, getNameSpace());

    public static WidgetInfoConfig getInstance() {
        if(widgetInfoConfig == null) {
            synchronized(WidgetInfoConfig.class) {
                if(widgetInfoConfig == null) {
                    widgetInfoConfig = (WidgetInfoConfig) ConfigContext.getConfigInstance(WidgetInfoConfig.class);
                }
            }
        }
        return widgetInfoConfig;
    }

    public Iterator getWidgetConfigNameIterator()
    {
        return this.nameWidgetConfigMap.get().keySet().iterator();
    }

    private WidgetConfig getStoredWidgetConfig(String widgetname)
    {
        return (WidgetConfig)this.nameWidgetConfigMap.get(widgetname);
    }

    public void setIconManager(IconManager iconManager) {
        this.iconManager.set(iconManager);
    }

    public IconManager getIconManager() {
        return this.iconManager.get();
    }

    /**
     * Returns a clone of the stored config, or null when the name is absent. If cloning throws,
     * the error is logged and null is returned as well.
     */
    public WidgetConfig getWidgetConfig(String widgetname)
    {
        WidgetConfig conf = getStoredWidgetConfig(widgetname);
        if(conf == null) {
            return null;
        }
        WidgetConfig config = null;
        try {
            config = (WidgetConfig) conf.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return config;
    }

    /**
     * Adds or replaces the entry under widgetname.
     */
    public void putWidgetConfig(String widgetname, WidgetConfig wc)
    {
        // A null config removes the entry, and nothing is put for that name.
        if (null == wc) {
            this.nameWidgetConfigMap.remove(widgetname);
            return;
        }
        this.nameWidgetConfigMap.put(widgetname, wc);
    }

    public boolean renameWidgetConfig(String oldName, String newName) {
        // Renames only when oldName exists and newName is free, so an existing config is never
        // overwritten. For example, renaming "a" to "b" while "b" exists returns false and changes
        // nothing.
        if (nameWidgetConfigMap.containsKey(oldName) && !nameWidgetConfigMap.containsKey(newName)) {
            nameWidgetConfigMap.rename(oldName, newName);
            return true;
        }
        return false;
    }

    public void removeWidgetConfig(String widgetname)
    {
        this.nameWidgetConfigMap.remove(widgetname);
    }

    public void clearAllWidgetConfig()
    {
        this.nameWidgetConfigMap.clear();
    }


    public String getNameSpace() {
        return "WidgetInfoConfig";
    }

    public Object clone() throws CloneNotSupportedException {
        // Replaces the shallow-copied holder references with their clones, so set calls on the
        // copy go to its own holders.
        WidgetInfoConfig manager = (WidgetInfoConfig)super.clone();
        manager.iconManager = (Conf<IconManager>) this.iconManager.clone();
        manager.nameWidgetConfigMap = (XmlMapConf<Map<String, WidgetConfig>>) this.nameWidgetConfigMap.clone();
        return manager;
    }

    public void setWidgetConfigMap(Map<String, WidgetConfig> nameWidgetConfigMap) {
        this.nameWidgetConfigMap.set(nameWidgetConfigMap);
    }
}
