// Plain stand-in for the plug-in framework (no plug-ins are loaded here): is told when a plug-in starts or stops.
package com.fr.plugin.observer;

public interface PluginEventListener {

    void on(PluginEvent event);
}
