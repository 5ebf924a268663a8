// Stand-in for the maker's stable library (com.fr.stable.OperatorType): written from this project's callers.
package com.fr.stable;

/** The kinds of cell operator the operator factory makes. */
public enum OperatorType {
    COMMON,
    WRITE
}
