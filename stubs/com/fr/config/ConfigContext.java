// Stand-in for the maker's configuration library: hands out the one instance of each
// configuration class, created on first use with its no-argument constructor.
package com.fr.config;

import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigContext {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static Object getConfigInstance(Class<?> type) {
        Object instance = INSTANCES.get(type);
        if (instance != null) {
            return instance;
        }
        synchronized (INSTANCES) {
            instance = INSTANCES.get(type);
            if (instance == null) {
                try {
                    Constructor<?> c = type.getDeclaredConstructor();
                    c.setAccessible(true);
                    instance = c.newInstance();
                    INSTANCES.put(type, instance);
                } catch (ReflectiveOperationException e) {
                    FineLoggerFactory.getLogger().error("Cannot create configuration " + type.getName() + ": " + e, e);
                }
            }
        }
        return instance;
    }
}
