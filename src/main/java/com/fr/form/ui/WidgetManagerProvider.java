/*
 * Registry of predefined widget configurations keyed by name, with an icon manager. It supports
 * listing names, lookup, adding, renaming, removal and clearing.
 */
package com.fr.form.ui;

import com.fr.base.IconManager;

import java.util.Iterator;

/**
 * 预定义控件的管理.
 */
public interface WidgetManagerProvider {

    Iterator getWidgetConfigNameIterator();

    IconManager getIconManager();

    WidgetConfig getWidgetConfig(String widgetName);

    void putWidgetConfig(String widgetName, WidgetConfig widgetConfig);

    boolean renameWidgetConfig(String oldName, String newName);

    void removeWidgetConfig(String widgetName);

    void clearAllWidgetConfig();
}
