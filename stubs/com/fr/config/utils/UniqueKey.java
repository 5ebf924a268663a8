// Stand-in for the maker's configuration library: a configured object whose settings live under
// its own name space (by default its class name).
package com.fr.config.utils;

import com.fr.config.holder.Conf;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class UniqueKey implements Serializable, Cloneable {

    public String getNameSpace() {
        return getClass().getName();
    }

    /** The copy gets a clone of each setting holder, so it shares no settings with this object. */
    public Object clone() throws CloneNotSupportedException {
        UniqueKey cloned = (UniqueKey) super.clone();
        for (Class<?> c = getClass(); c != UniqueKey.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Conf.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        Object holder = field.get(this);
                        if (holder != null) {
                            field.set(cloned, ((Conf<?>) holder).clone());
                        }
                    } catch (IllegalAccessException e) {
                        throw new CloneNotSupportedException(e.getMessage());
                    }
                }
            }
        }
        return cloned;
    }
}
