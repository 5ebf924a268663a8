// Stand-in for the maker's event bus: keeps listeners per event and calls them, in the order they
// were registered, when the event is fired. A listener that throws is logged and the others still run.
package com.fr.event;

import com.fr.log.FineLoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {

    private static final Map<Event<?>, List<Listener<?>>> LISTENERS = new ConcurrentHashMap<>();

    public static <T> void listen(Event<T> event, Listener<T> listener) {
        if (event == null || listener == null) {
            return;
        }
        LISTENERS.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @SuppressWarnings("unchecked")
    public static <T> void fire(Event<T> event, T param) {
        List<Listener<?>> list = event == null ? null : LISTENERS.get(event);
        if (list == null) {
            return;
        }
        for (Listener<?> listener : list) {
            try {
                ((Listener<T>) listener).on(event, param);
            } catch (RuntimeException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
