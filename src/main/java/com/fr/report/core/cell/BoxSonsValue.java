/*
 * Marker type with no members; BoxRelation implements it.
 */
package com.fr.report.core.cell;

public interface BoxSonsValue {
}
