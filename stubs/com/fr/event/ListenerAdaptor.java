// Stand-in for the maker's event bus: a listener that only needs to know that the event happened.
package com.fr.event;

public abstract class ListenerAdaptor<T> extends Listener<T> {

    @Override
    public void on(Event event, T param) {
        on(event);
    }

    protected abstract void on(Event event);
}
