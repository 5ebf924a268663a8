package com.fr.base.chart.cross;

/**
 * Visits the formulas a chart holds (axis values, series names, conditions ...), for example to
 * move their cell references when rows are inserted, or to evaluate them.
 */
public interface FormulaProcessor {

    /**
     * What the visit is for.
     */
    enum Type {
        /** references are being changed (rows or columns inserted or removed) */
        MOD,
        /** formulas are being evaluated */
        CALCULATE,
        /** formulas are being collected */
        COLLECT
    }

    /**
     * @param formula a formula or an object holding formulas
     */
    void dealWith(Object formula);

    /**
     * @return what the visit is for
     */
    Type getType();
}
