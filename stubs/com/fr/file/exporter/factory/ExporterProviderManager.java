// Stand-in for the maker's export registry: the exporter registered for each export scope.
package com.fr.file.exporter.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExporterProviderManager {

    private static final Map<Object, Object> EXPORTERS = new ConcurrentHashMap<>();

    public static void register(Object scope, Object exporter) {
        if (scope != null && exporter != null) {
            EXPORTERS.put(scope, exporter);
        }
    }

    public static Object getExporter(Object scope) {
        return scope == null ? null : EXPORTERS.get(scope);
    }
}
