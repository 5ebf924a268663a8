// Stand-in for the maker's stable library (com.fr.stable.EnvChangedListener): written from this project's callers.
package com.fr.stable;

/** Told when the working environment (the work directory) changes. */
public interface EnvChangedListener {

    void envChanged();
}
