/*
 * Returns a value by zero-based index; ArrayBoxBuilder reads indexes 0 to length minus one.
 */
package com.fr.report.core.cell.operator.array;

public interface IndexedAccessor<T> {

    Object get(int i);
}
