package com.fr.report.restriction;

/**
 * Counts the array columns of the row being submitted: a row with more than one array is
 * submitted as their cartesian product, which the restriction may forbid.
 */
public class CartesianCount {

    private int count;

    /**
     * Call this before each row so the count does not run on from the previous one.
     */
    public void clear() {
        count = 0;
    }

    /**
     * Counts one more array column; true once the row has become a cartesian product.
     */
    public Boolean addOnce() {
        count++;
        // The first call gives false and every later call gives true, until clear.
        return count > 1;
    }
}
