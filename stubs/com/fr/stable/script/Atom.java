// Stand-in for the maker's stable library (com.fr.stable.script.Atom): written from this project's callers.
package com.fr.stable.script;

/** A formula atom that names cells (a range, or a block's cells). */
public interface Atom extends Node {

    ColumnRowRange toColumnRowRange();
}
