/*
 * Marker type for a poly result sheet; it declares no members.
 */
package com.fr.report.core.block;

public interface PolyResultWorkSheet {
}
