/*
 * Adds no members to ElementGetter, so implementing it means implementing ElementGetter.
 */
package com.fr.report.cellcase;

import com.fr.report.elementcase.ElementGetter;

public interface CellElementCaseGetter extends ElementGetter {
}
