/*
 * Fill-in operator. When a cell formula evaluates to an FArray, it marks the cell box as a
 * self-expanding formula and wraps each element together with the formula in a WriteArrayValue.
 * Any other result is wrapped by formula only when isReserveFormula accepts it.
 */
package com.fr.write.cal;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.operator.AbstractOperator;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.write.core.cal.BCE_WRITE;

/**
 * 填报计算: 数组公式展开时每个格子保留原公式和自己的值(WriteArrayValue), 提交和重算时还能找回公式.
 */
public class WriteOperator extends AbstractOperator<BCE_WRITE, FArray<Object>> {

    public WriteOperator(Calculator calculator) {
        super(calculator);
    }

    @Override
    public Object dealWithBEFormula(Object v, CellBoxElement be, FormulaProvider formula) {
        // An array result always sets the expand mark, even when the formula is not a BaseFormula;
        // in that case the raw array is returned unwrapped.
        if (v instanceof FArray) {
            be.getBEB().leftLeadBEB = BoxElementBox.BEB_SELF_MARK_EXPAND_FORMULA;
            if (formula instanceof BaseFormula) {
                FArray array = (FArray) v;
                FArray<Object> wrapped = new FArray<Object>();
                // For example, an array of 3 values yields 3 WriteArrayValue entries that share
                // the same formula object.
                for (int i = 0, len = array.length(); i < len; i++) {
                    wrapped.add(new WriteArrayValue((BaseFormula) formula, array.elementAt(i)));
                }
                return wrapped;
            }
        } else if (isReserveFormula(formula, v)) {
            v = this.wrapResultByFormula(formula, v);
        }
        return v;
    }

    @Override
    protected Object getCurCePresentValue(BCE_WRITE curCE) {
        return curCE.getValue();
    }
}
