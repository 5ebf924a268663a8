/*
 * Generator for OperatorType.WRITE that builds a new WriteOperator bound to the given calculator
 * on each call.
 */
package com.fr.write.cal;

import com.fr.report.stable.fun.OperatorGenerator;
import com.fr.script.Calculator;
import com.fr.stable.OperatorType;

/**
 * 填报计算使用的Operator.
 */
public class WriteOperatorGenerator implements OperatorGenerator<WriteOperator> {

    @Override
    public WriteOperator generate(Calculator c) {
        return new WriteOperator(c);
    }

    @Override
    public OperatorType getType() {
        return OperatorType.WRITE;
    }
}
