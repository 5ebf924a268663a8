// Stand-in for the maker's grouper: how the values of a column are put into groups.
package com.fr.data.impl;

/**
 * Rows with the same value go into one group; a grouper may change the value a row is grouped by.
 */
public interface Grouper {

    /**
     * The value a row is grouped by; the value itself unless a grouper says otherwise.
     */
    default Object groupValue(Object value) {
        return value;
    }
}
