// Stand-in for the maker's utilities: decides which formula parameters still need evaluating and
// which results may be kept.
package com.fr.util;

import com.fr.base.BaseFormula;
import com.fr.stable.FormulaProvider;

public class ParameterApplyHelper {

    /** A formula whose result has not been worked out yet. */
    public static boolean checkFormulaUnresolved(Object value) {
        return value instanceof BaseFormula && ((BaseFormula) value).getResult() == null;
    }

    /** A result that is a value of its own (not nothing, not another formula). */
    public static boolean checkEvolved(Object result) {
        return result != null && !(result instanceof FormulaProvider);
    }
}
