// Stand-in for the maker's event bus: receives the events it is registered for.
package com.fr.event;

public abstract class Listener<T> {

    public abstract void on(Event event, T param);
}
