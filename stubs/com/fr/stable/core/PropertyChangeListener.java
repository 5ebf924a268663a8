// Stand-in for the maker's stable library (com.fr.stable.core.PropertyChangeListener): written from this project's callers.
package com.fr.stable.core;

/** Told when a property of what it listens to changes. */
public interface PropertyChangeListener {

    void propertyChange();
}
