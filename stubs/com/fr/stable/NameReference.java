// Stand-in for the maker's stable library (com.fr.stable.NameReference): written from this project's callers.
package com.fr.stable;

/** A reference to something by name (a connection, a data set). */
public interface NameReference {

    String getName();
}
