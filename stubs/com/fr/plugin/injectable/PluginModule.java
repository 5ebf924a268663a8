// Plain stand-in for the plug-in framework (no plug-ins are loaded here): the plug-in modules,
// each with the agent (registry) that plug-ins of it contribute to. Nothing is registered, so
// every registry is empty.
package com.fr.plugin.injectable;

import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Collections;
import java.util.Set;

public enum PluginModule {
    ExtraCore, ExtraReport, ExtraDesign;

    private static final ExtraClassManagerProvider EMPTY = new ExtraClassManagerProvider() {
        public <T> Set<T> getArray(String tag) {
            return Collections.emptySet();
        }

        public <T> T getSingle(String tag) {
            return null;
        }
    };

    /**
     * The registry of the module's plug-in contributions (empty: no plug-in is loaded).
     */
    @SuppressWarnings("unchecked")
    public static <T> T getAgent(PluginModule module) {
        return (T) EMPTY;
    }
}
