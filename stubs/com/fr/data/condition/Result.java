// Stand-in for the maker's condition result: an object (a chart point, a series) that tells a
// common condition which of its values to test.
package com.fr.data.condition;

import com.fr.general.data.Condition;
import com.fr.script.Calculator;

public interface Result {

    /**
     * The index of the series this object belongs to.
     */
    int getSeriesIndex();

    /**
     * The value of this object that the condition's column name stands for.
     */
    Object toResult(CommonCondition condition);

    boolean evalWithCondition(Condition condition, Calculator calculator);
}
