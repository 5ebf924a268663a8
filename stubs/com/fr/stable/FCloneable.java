// Stand-in for the maker's stable library (com.fr.stable.FCloneable): written from this project's callers.
package com.fr.stable;

/** A Cloneable with a public clone(). */
public interface FCloneable extends Cloneable {

    Object clone() throws CloneNotSupportedException;
}
