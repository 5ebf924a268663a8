// Stand-in for the maker's table data base class: a data set that makes a data model.
package com.fr.data;

import com.fr.base.TableData;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

public abstract class AbstractTableData implements TableData {

    /**
     * The parameters the data set needs; none by default.
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        return new ParameterProvider[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
