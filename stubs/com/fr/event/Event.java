// Stand-in for the maker's event bus: an event kind whose listeners receive a parameter of type T.
package com.fr.event;

public interface Event<T> {
}
