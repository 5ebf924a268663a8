package com.fr.report.xml;

import com.fr.script.Calculator;

/**
 * A cell value that works out what the cell shows when the cell is calculated.
 */
public interface Calculable {

    /**
     * Called on every calculation of the cell, with that calculation's calculator.
     */
    Object result(Calculator calculator);
}
