// Stand-in for the maker's configuration holders: a map setting whose values are XML objects.
package com.fr.config.holder.impl.xml;

import com.fr.config.holder.impl.MapConf;

import java.util.Map;

public class XmlMapConf<T extends Map> extends MapConf<T> {

    public XmlMapConf(T value, Class<?> keyType, Class<?> valueType, boolean ordered) {
        super(value, keyType, valueType);
    }

    /** Sets the name space and returns this holder (raw, so that callers can assign it to any map type). */
    @SuppressWarnings("rawtypes")
    public XmlMapConf setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
        return this;
    }
}
