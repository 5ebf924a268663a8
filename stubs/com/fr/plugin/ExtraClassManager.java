// Plain stand-in for the plug-in framework's class manager (no plug-ins are loaded here): it hands
// every look-up on to the core module's registry, which is empty.
package com.fr.plugin;

import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Set;

public class ExtraClassManager implements ExtraClassManagerProvider {

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    public <T> Set<T> getArray(String tag) {
        return PluginModule.<ExtraClassManagerProvider>getAgent(PluginModule.ExtraCore).getArray(tag);
    }

    public <T> T getSingle(String tag) {
        return PluginModule.<ExtraClassManagerProvider>getAgent(PluginModule.ExtraCore).getSingle(tag);
    }
}
