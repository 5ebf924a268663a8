// Stand-in for the maker's data library: a condition on values (filters, highlights, groups).
package com.fr.general.data;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

public interface Condition extends XMLable, Cloneable {

    /** Whether the value passes. */
    boolean eval(Object value, CalculatorProvider calculator);

    /** The rows (of those given) of the model that pass; columnIndex is the column tested. */
    int[] evalTableData(DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator);

    Object clone() throws CloneNotSupportedException;
}
