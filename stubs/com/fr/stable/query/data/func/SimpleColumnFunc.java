// Stand-in for the maker's stable library (com.fr.stable.query.data.func.SimpleColumnFunc): written from this project's callers.
package com.fr.stable.query.data.func;

/** Aggregates of a result column. */
public enum SimpleColumnFunc {
    COUNT,
    SUM,
    AVG,
    MAX,
    MIN
}
