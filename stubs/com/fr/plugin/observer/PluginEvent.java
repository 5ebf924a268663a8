// Plain stand-in for the plug-in framework (no plug-ins are loaded here): a plug-in was started or stopped.
package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;

public class PluginEvent {

    private final PluginContext context;

    public PluginEvent(PluginContext context) {
        this.context = context;
    }

    public PluginContext getContext() {
        return context;
    }
}
