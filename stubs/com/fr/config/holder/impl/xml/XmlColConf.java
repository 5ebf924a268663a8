// Stand-in for the maker's configuration holders: a collection setting whose elements are XML objects.
package com.fr.config.holder.impl.xml;

import com.fr.config.holder.impl.ColConf;

import java.util.Collection;

public class XmlColConf<T extends Collection> extends ColConf<T> {

    public XmlColConf(T value, Class<?> elementType) {
        super(value, elementType);
    }
}
