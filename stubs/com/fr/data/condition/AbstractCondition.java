// Stand-in for the maker's condition base class.
package com.fr.data.condition;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.stable.script.CalculatorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on a data model is the same condition tested row by row.
 */
public abstract class AbstractCondition implements Condition {

    /**
     * True when the row of the model passes; columnIndex is the column to test when the
     * condition names none.
     */
    protected abstract boolean evalRow(DataModel model, int row, int columnIndex, CalculatorProvider calculator);

    public int[] evalTableData(DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator) {
        if (rows == null) {
            return new int[0];
        }
        List<Integer> passed = new ArrayList<Integer>();
        for (int row : rows) {
            if (evalRow(model, row, columnIndex, calculator)) {
                passed.add(row);
            }
        }
        int[] result = new int[passed.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = passed.get(i);
        }
        return result;
    }

    /**
     * Hands each formula the condition holds to the processor; none by default.
     */
    public void dealFormula(FormulaProcessor processor) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
