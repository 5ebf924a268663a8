// Stand-in for the maker's stable library (com.fr.stable.core.PropertyChangeAdapter): written from this project's callers.
package com.fr.stable.core;

/** A listener that does nothing unless it overrides propertyChange. */
public abstract class PropertyChangeAdapter implements PropertyChangeListener {

    public void propertyChange() {
    }
}
