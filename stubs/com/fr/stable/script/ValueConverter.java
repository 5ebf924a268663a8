// Stand-in for the maker's stable library (com.fr.stable.script.ValueConverter): written from this project's callers.
package com.fr.stable.script;

/** Turns a formula result (which may be an engine-internal object) into the value to show or store. */
public interface ValueConverter {

    Object result2Value(Object result);
}
