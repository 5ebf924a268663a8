// Stand-in for the maker's stable library (com.fr.stable.query.condition.QueryCondition): written from this project's callers.
package com.fr.stable.query.condition;

import com.fr.stable.query.restriction.Restriction;

import java.util.List;

/** The restrictions of a query (all must hold). */
public interface QueryCondition {

    QueryCondition addRestriction(Restriction restriction);

    List<Restriction> getRestrictions();

    /** True when the row meets every restriction. */
    boolean accept(Object row);
}
