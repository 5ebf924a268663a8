// Stand-in for the maker's general context: the current locale and the listeners to environment
// and plug-in changes. fireEnvChanged calls the environment listeners (no plug-ins are loaded here).
package com.fr.general;

import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.manage.PluginFilter;
import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class GeneralContext {

    private static final List<EnvChangedListener> ENV_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<PluginEventListener> PLUGIN_LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile Locale locale = Locale.getDefault();

    public static Locale getLocale() {
        return locale;
    }

    public static void addEnvChangedListener(EnvChangedListener listener) {
        if (listener != null) {
            ENV_LISTENERS.add(listener);
        }
    }

    /** Registers a listener to plug-ins starting or stopping (those the filter accepts). */
    public static void listenPluginRunningChanged(PluginEventListener listener, PluginFilter<PluginContext> filter) {
        // This stub ignores the filter and never calls these listeners; the real context notifies
        // them of accepted plug-ins.
        if (listener != null) {
            PLUGIN_LISTENERS.add(listener);
        }
    }

    /** Tells every environment listener that the environment (workspace) changed. */
    public static void fireEnvChanged() {
        for (EnvChangedListener listener : ENV_LISTENERS) {
            try {
                listener.envChanged();
            } catch (RuntimeException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
