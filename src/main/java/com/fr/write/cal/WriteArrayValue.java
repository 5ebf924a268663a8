/*
 * Pairs the formula that produced an array with the one element of that array shown at the current
 * cell.
 */
package com.fr.write.cal;

import com.fr.base.BaseFormula;

/**
 * 填报时数组公式展开出的一个值: 保留公式本身, 以及展开到当前格子的值.
 */
public class WriteArrayValue {

    private BaseFormula realValue;
    private Object currValue;

    public WriteArrayValue(BaseFormula realValue, Object currValue) {
        this.realValue = realValue;
        this.currValue = currValue;
    }

    public BaseFormula getRealValue() {
        return realValue;
    }

    public Object getCurrValue() {
        return currValue;
    }

    /**
     * Shows only the cell's element, so a null element prints as the text null.
     */
    public String toString() {
        return String.valueOf(currValue);
    }
}
