/*
 * A marker interface with no methods; implementing it adds no obligations.
 */
package com.fr.report.cell;

public interface ExpandAttrElem {
}
