// Stand-in for the maker's module framework (plain host stand-in): starts modules by class name,
// collects what they register (services, weblet creators, declared values), holds shared singletons,
// runs activators (every Prepare first, then start; stop in reverse) and lends executors.
package com.fr.module;

import com.fr.log.FineLoggerFactory;
import com.fr.module.extension.Prepare;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class ModuleContext {

    private static final Map<String, BaseModule> MODULES = new LinkedHashMap<>();
    private static final List<Service> SERVICES = new ArrayList<>();
    private static final List<WebletCreator> WEBLET_CREATORS = new ArrayList<>();
    private static final Map<Object, List<Object>> MUTABLES = new LinkedHashMap<>();
    private static final Map<Class<?>, Object> SINGLETONS = new ConcurrentHashMap<>();
    private static final List<Activator> STARTED = new ArrayList<>();
    private static final ExecutorFactory EXECUTOR = new ExecutorFactory();

    /**
     * Creates the module of that class and starts it, once; a module that is missing or fails is
     * logged and null is returned, and the caller goes on.
     */
    public static synchronized BaseModule startModule(String className) {
        BaseModule module = MODULES.get(className);
        if (module != null) {
            return module;
        }
        try {
            module = (BaseModule) Class.forName(className).getDeclaredConstructor().newInstance();
            MODULES.put(className, module);
            module.start();
            return module;
        } catch (ClassNotFoundException e) {
            FineLoggerFactory.getLogger().error("Module {} not found", className);
        } catch (Throwable e) {
            MODULES.remove(className);
            FineLoggerFactory.getLogger().error("Module " + className + " failed to start: " + e, e);
        }
        return null;
    }

    static synchronized void collect(BaseModule module, Service[] services, WebletCreator[] creators) {
        if (services != null) {
            for (Service service : services) {
                if (service != null) {
                    SERVICES.add(service);
                }
            }
        }
        if (creators != null) {
            for (WebletCreator creator : creators) {
                if (creator != null) {
                    WEBLET_CREATORS.add(creator);
                }
            }
        }
    }

    /** The services every started module registered, in start order. */
    public static synchronized List<Service> getServices() {
        return new ArrayList<>(SERVICES);
    }

    public static synchronized List<WebletCreator> getWebletCreators() {
        return new ArrayList<>(WEBLET_CREATORS);
    }

    static synchronized void addMutable(Object key, Object... values) {
        List<Object> list = MUTABLES.computeIfAbsent(key, k -> new ArrayList<>());
        if (values != null) {
            list.addAll(Arrays.asList(values));
        }
    }

    /** What the activators declared under a key. */
    public static synchronized List<Object> getMutable(Object key) {
        List<Object> list = MUTABLES.get(key);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    public static <T> void registerSingleton(Class<T> type, T value) {
        SINGLETONS.put(type, value);
    }

    public static Object findSingleton(Class<?> type) {
        Object value = SINGLETONS.get(type);
        if (value == null) {
            for (Map.Entry<Class<?>, Object> entry : SINGLETONS.entrySet()) {
                if (type.isAssignableFrom(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return value;
    }

    /**
     * Prepares every activator that implements Prepare, then starts them in order. An activator
     * that fails to prepare or start is logged and the rest still prepare and start.
     */
    public static void startActivators(Activator... activators) {
        for (Activator activator : activators) {
            if (activator instanceof Prepare) {
                try {
                    ((Prepare) activator).prepare();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error("Activator " + activator.getClass().getName()
                            + " failed to prepare: " + e, e);
                }
            }
        }
        for (Activator activator : activators) {
            try {
                activator.start();
                synchronized (STARTED) {
                    STARTED.add(activator);
                }
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error("Activator " + activator.getClass().getName()
                        + " failed to start: " + e, e);
            }
        }
    }

    /** Stops the started activators, last started first. */
    public static void stopActivators() {
        List<Activator> started;
        synchronized (STARTED) {
            started = new ArrayList<>(STARTED);
            STARTED.clear();
        }
        Collections.reverse(started);
        for (Activator activator : started) {
            try {
                activator.stop();
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public static ExecutorFactory getExecutor() {
        return EXECUTOR;
    }

    /** Lends the executors modules ask for. */
    public static class ExecutorFactory {

        public ScheduledExecutorService newSingleThreadScheduledExecutor(ThreadFactory factory) {
            return Executors.newSingleThreadScheduledExecutor(factory);
        }

        public ExecutorService newSingleThreadExecutor(ThreadFactory factory) {
            return Executors.newSingleThreadExecutor(factory);
        }
    }
}
