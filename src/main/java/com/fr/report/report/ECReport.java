package com.fr.report.report;

import com.fr.report.elementcase.ElementCase;

/**
 * A report made of one element case (a grid of cells), template or result.
 */
public interface ECReport extends Report, ElementCase {
}
