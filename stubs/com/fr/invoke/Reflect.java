// Stand-in for the maker's reflection helper: Reflect.on(object).field("name").get() reads a
// field (private ones and those of superclasses included).
package com.fr.invoke;

import java.lang.reflect.Field;

public class Reflect {

    private final Object object;

    private Reflect(Object object) {
        this.object = object;
    }

    public static Reflect on(Object object) {
        return new Reflect(object);
    }

    /** The value of the named field, wrapped for further reading. */
    public Reflect field(String name) throws ReflectException {
        if (object == null) {
            throw new ReflectException("No object to read " + name + " from", null);
        }
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return new Reflect(f.get(object));
            } catch (NoSuchFieldException ignore) {
                // look in the superclass
            } catch (IllegalAccessException | RuntimeException e) {
                throw new ReflectException("Cannot read " + name + " of " + object.getClass().getName(), e);
            }
        }
        throw new ReflectException("No field " + name + " in " + object.getClass().getName(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }
}
