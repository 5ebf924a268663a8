package com.fr.report.fun.impl;

import com.fr.report.fun.CellTagTransformer;

/**
 * The base of the cell tag transformers.
 */
public abstract class AbstractCellTagTransformer implements CellTagTransformer {
}
