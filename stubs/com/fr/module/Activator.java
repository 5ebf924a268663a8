// Stand-in for the maker's module framework (plain host stand-in): one part of the program that the
// host prepares, starts and stops. What it declares (addMutable) and the shared objects it looks up
// (leftFindSingleton) go through ModuleContext.
package com.fr.module;

public abstract class Activator {

    public abstract void start();

    public abstract void stop();

    /** Declares values (entity classes, message classes ...) under a key for whoever collects that key. */
    protected void addMutable(Object key, Object... values) {
        ModuleContext.addMutable(key, values);
    }

    /** The shared object the host registered for this type, or null. */
    protected Object leftFindSingleton(Class<?> type) {
        return ModuleContext.findSingleton(type);
    }
}
