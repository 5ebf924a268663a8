package com.fr.web.core.reserve;

import com.fr.log.FineLoggerFactory;
import com.fr.report.fun.FormatActionProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The actions that answer a reportlet request of a given format (for example format=submit)
 * instead of an export, by format name.
 */
public class FormatActionFactory {

    private static final Map<String, Class<? extends FormatActionProvider>> PROVIDERS =
            new ConcurrentHashMap<String, Class<? extends FormatActionProvider>>();

    private FormatActionFactory() {
    }

    public static void registerActionProvider(String format, Class<? extends FormatActionProvider> provider) {
        // A later registration for the same format replaces the earlier one; names are matched
        // exactly, case included.
        PROVIDERS.put(format, provider);
    }

    /**
     * A new action for the format, or null when none is registered for it.
     */
    public static FormatActionProvider getReqProcessor(String format) {
        Class<? extends FormatActionProvider> provider = format == null ? null : PROVIDERS.get(format);
        if (provider == null) {
            return null;
        }
        try {
            // Each call makes a new instance, so every provider needs an accessible constructor
            // that takes no arguments.
            return provider.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A provider that cannot be built is logged and treated as if it were not registered.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
