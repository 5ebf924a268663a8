// Stand-in for the maker's configuration holders: creates in-memory holders of XML-object settings.
package com.fr.config.holder.factory;

import com.fr.config.holder.Conf;
import com.fr.config.holder.impl.xml.XmlColConf;
import com.fr.config.holder.impl.xml.XmlMapConf;

import java.util.Collection;
import java.util.Map;

public class XmlHolders {

    public static <T> Conf<T> obj(T value, Class<?> type) {
        return new Conf<>(value, type);
    }

    public static <T> Conf<T> obj(String tag, T value, Class<?> type, String nameSpace) {
        return new Conf<>(tag, value, type, nameSpace);
    }

    public static <T extends Collection> XmlColConf<T> collection(T value, Class<?> elementType) {
        return new XmlColConf<>(value, elementType);
    }

    public static <T extends Map> XmlMapConf<T> map(T value, Class<?> keyType, Class<?> valueType, boolean ordered) {
        return new XmlMapConf<>(value, keyType, valueType, ordered);
    }
}
