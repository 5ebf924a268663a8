package com.fr.report.elementcase;

/**
 * An element case made by executing a template; the mapping arrays give, for each result row
 * (column), the template row (column) it came from.
 */
public interface ResultElementCase extends ElementCase {

    /**
     * Indexed by result row; getColumnMappingArray works the same way by column.
     */
    int[] getRowMappingArray();

    int[] getColumnMappingArray();
}
