// Stand-in for the maker's configuration holders: creates in-memory holders of settings.
package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;

import java.util.Collection;
import java.util.Map;

/**
 * Each method only wraps the value in an in-memory holder; a null simple value is typed Object.
 */
public class Holders {

    public static <T> Conf<T> simple(T value) {
        return new Conf<>(value, value == null ? Object.class : value.getClass());
    }

    public static <T> Conf<T> simple(String tag, T value, String nameSpace) {
        return new Conf<>(tag, value, value == null ? Object.class : value.getClass(), nameSpace);
    }

    public static <T> Conf<T> obj(T value, Class<?> type) {
        return new Conf<>(value, type);
    }

    public static <T> Conf<T> obj(String tag, T value, Class<?> type, String nameSpace) {
        return new Conf<>(tag, value, type, nameSpace);
    }

    public static <T extends Collection> ColConf<T> collection(T value, Class<?> elementType) {
        return new ColConf<>(value, elementType);
    }

    public static <T extends Map> MapConf<T> map(T value, Class<?> keyType, Class<?> valueType) {
        return new MapConf<>(value, keyType, valueType);
    }
}
