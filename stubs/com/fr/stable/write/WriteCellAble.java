// Stand-in for the maker's stable library (com.fr.stable.write.WriteCellAble): written from this project's callers.
package com.fr.stable.write;

/** A cell of a write (fill-in) report, with its value before and after editing. */
public interface WriteCellAble {

    Object getValue();

    Object getOriValue();

    boolean isNewInsert();

    boolean isDel();
}
