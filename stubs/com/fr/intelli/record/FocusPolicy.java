// Stand-in for the maker's metrics records: whether a function point is recorded.
package com.fr.intelli.record;

public enum FocusPolicy {
    SYSTEM, IGNORE
}
