// Stand-in for the maker's stable library (com.fr.stable.bridge.StableFactory): written from this project's callers.
package com.fr.stable.bridge;

import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.bridge.container.ResourceType;
import com.fr.stable.bridge.event.StableCustomerRegister;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry that lets parts find each other's classes and objects by key without compile-time
 * links, and that collects the web resources (scripts, style sheets) the parts register.
 */
public class StableFactory {

    private static final Map<String, Class> CLASSES = new ConcurrentHashMap<String, Class>();
    private static final Map<String, Object> OBJECTS = new ConcurrentHashMap<String, Object>();
    private static final Map<String, List<Object>> COLLECTIONS = new ConcurrentHashMap<String, List<Object>>();
    private static final Map<String, List<ResourceRegister>> SCRIPTS = new LinkedHashMap<String, List<ResourceRegister>>();
    private static final Map<String, List<ResourceRegister>> STYLES = new LinkedHashMap<String, List<ResourceRegister>>();

    private StableFactory() {
    }

    public static void registerMarkedClass(String key, Class clazz) {
        if (key != null && clazz != null) {
            CLASSES.put(key, clazz);
            OBJECTS.remove(key);
        }
    }

    /** The class registered under the key if it is of the type, else null. */
    public static <T> Class<? extends T> getMarkedClass(String key, Class<T> type) {
        Class c = key == null ? null : CLASSES.get(key);
        if (c == null || (type != null && !type.isAssignableFrom(c))) {
            return null;
        }
        return c;
    }

    /** The object registered under the key, or the one instance made of the class registered under it; null when neither fits the type. */
    public static <T> T getMarkedObject(String key, Class<T> type) {
        if (key == null) {
            return null;
        }
        Object o = OBJECTS.get(key);
        if (o == null) {
            Class c = getMarkedClass(key, type);
            if (c == null) {
                return null;
            }
            synchronized (StableFactory.class) {
                o = OBJECTS.get(key);
                if (o == null) {
                    o = newInstance(c, new Object[0], null);
                    if (o != null) {
                        OBJECTS.put(key, o);
                    }
                }
            }
        }
        return type == null || type.isInstance(o) ? (T) o : null;
    }

    public static <T> T getMarkedObject(String key, Class<T> type, T defaultValue) {
        T t = getMarkedObject(key, type);
        return t == null ? defaultValue : t;
    }

    /** A new instance of the class registered under the key, or null. */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Class<T> type) {
        return getMarkedInstanceObjectFromClass(key, new Object[0], null, type);
    }

    public static <T> T getMarkedInstanceObjectFromClass(String key, Class<T> type, T defaultValue) {
        T t = getMarkedInstanceObjectFromClass(key, type);
        return t == null ? defaultValue : t;
    }

    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] args, Class<T> type) {
        return getMarkedInstanceObjectFromClass(key, args, null, type);
    }

    /**
     * A new instance of the class registered under the key, made with the constructor that takes the
     * arguments. The map may give the declared parameter type of argument i under the key "i"
     * (for arguments whose runtime class is not the declared one). Null when there is no such class
     * or constructor.
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] args, Map classTypeMap, Class<T> type) {
        Class c = getMarkedClass(key, type);
        if (c == null) {
            return null;
        }
        return (T) newInstance(c, args == null ? new Object[0] : args, classTypeMap);
    }

    public static void registerMarkedObjectToCollection(String key, Object object) {
        if (key == null || object == null) {
            return;
        }
        synchronized (COLLECTIONS) {
            List<Object> list = COLLECTIONS.get(key);
            if (list == null) {
                list = new ArrayList<Object>();
                COLLECTIONS.put(key, list);
            }
            if (!list.contains(object)) {
                list.add(object);
            }
        }
    }

    public static List<Object> getMarkedObjectsFromCollection(String key) {
        synchronized (COLLECTIONS) {
            List<Object> list = COLLECTIONS.get(key);
            return list == null ? Collections.<Object>emptyList() : new ArrayList<Object>(list);
        }
    }

    /** A new, empty object of the XMLable class registered under the XML tag, or null. */
    public static Object createXmlObject(String tag) {
        Class c = tag == null ? null : CLASSES.get(tag);
        return c == null ? null : newInstance(c, new Object[0], null);
    }

    public static void registerJavaScriptFiles(Object owner, ResourceRegister register) {
        register(SCRIPTS, register);
    }

    public static void registerStyleFiles(Object owner, ResourceRegister register) {
        register(STYLES, register);
    }

    /** Every script path registered under the name, in registration order. */
    public static String[] getJavaScriptFiles(String name) {
        return files(SCRIPTS, name);
    }

    public static String[] getStyleFiles(String name) {
        return files(STYLES, name);
    }

    /** The scripts registered under the name, with the transmitter of the first group that has one. */
    public static Aggregate getJavaScriptAggregate(String name) {
        final String[] files = getJavaScriptFiles(name);
        Transmitter found = null;
        synchronized (SCRIPTS) {
            List<ResourceRegister> list = SCRIPTS.get(name);
            if (list != null) {
                for (ResourceRegister r : list) {
                    if (r.getTransmitter() != null) {
                        found = r.getTransmitter();
                        break;
                    }
                }
            }
        }
        final Transmitter transmitter = found;
        return new Aggregate() {
            public String[] getFiles() {
                return files;
            }

            public Transmitter getTransmitter() {
                return transmitter;
            }
        };
    }

    /** Tells the script customers that the registered scripts changed. */
    public static void refreshJavaScriptFiles() {
        StableCustomerRegister.getInstance().fire(ResourceType.JavaScriptFile);
    }

    public static void refreshTypeStyleFiles() {
        StableCustomerRegister.getInstance().fire(ResourceType.StyleTypeFile);
    }

    private static void register(Map<String, List<ResourceRegister>> map, ResourceRegister register) {
        if (register == null || register.getName() == null) {
            return;
        }
        synchronized (map) {
            List<ResourceRegister> list = map.get(register.getName());
            if (list == null) {
                list = new ArrayList<ResourceRegister>();
                map.put(register.getName(), list);
            }
            list.add(register);
        }
    }

    private static String[] files(Map<String, List<ResourceRegister>> map, String name) {
        List<String> result = new ArrayList<String>();
        synchronized (map) {
            List<ResourceRegister> list = map.get(name);
            if (list != null) {
                for (ResourceRegister r : list) {
                    String[] paths = r.filePaths();
                    if (paths != null) {
                        for (String p : paths) {
                            if (p != null && !result.contains(p)) {
                                result.add(p);
                            }
                        }
                    }
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    private static Object newInstance(Class c, Object[] args, Map classTypeMap) {
        try {
            for (Constructor ctor : c.getDeclaredConstructors()) {
                Class[] params = ctor.getParameterTypes();
                if (params.length != args.length || !fits(params, args, classTypeMap)) {
                    continue;
                }
                ctor.setAccessible(true);
                return ctor.newInstance(args);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + c.getName() + ": " + e, e);
        }
        return null;
    }

    private static boolean fits(Class[] params, Object[] args, Map classTypeMap) {
        for (int i = 0; i < params.length; i++) {
            Object declared = classTypeMap == null ? null : classTypeMap.get(String.valueOf(i));
            if (declared instanceof Class) {
                if (!params[i].isAssignableFrom((Class) declared)) {
                    return false;
                }
                continue;
            }
            Class p = wrap(params[i]);
            if (args[i] == null ? params[i].isPrimitive() : !p.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class wrap(Class c) {
        if (!c.isPrimitive()) {
            return c;
        }
        if (c == int.class) {
            return Integer.class;
        }
        if (c == long.class) {
            return Long.class;
        }
        if (c == boolean.class) {
            return Boolean.class;
        }
        if (c == double.class) {
            return Double.class;
        }
        if (c == float.class) {
            return Float.class;
        }
        if (c == short.class) {
            return Short.class;
        }
        if (c == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
