// Stand-in for the maker's stable library (com.fr.stable.query.restriction.Restriction): written from this project's callers.
package com.fr.stable.query.restriction;

/** A condition on the rows (beans or maps) a query returns. */
public interface Restriction {

    boolean accept(Object row);
}
