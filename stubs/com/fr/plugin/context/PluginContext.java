// Plain stand-in for the plug-in framework (no plug-ins are loaded here): a running plug-in: what it provides.
package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

public interface PluginContext {

    /**
     * True when the plug-in provides the named point of the module.
     */
    boolean contain(PluginModule module, String point);
}
