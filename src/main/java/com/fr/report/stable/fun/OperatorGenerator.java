package com.fr.report.stable.fun;

import com.fr.script.Calculator;
import com.fr.stable.OperatorType;

/**
 * Makes the operator of one kind for a calculation.
 */
public interface OperatorGenerator<T extends SpecificOperator> {

    /**
     * The kind of operator that generate makes.
     */
    OperatorType getType();

    T generate(Calculator calculator);
}
