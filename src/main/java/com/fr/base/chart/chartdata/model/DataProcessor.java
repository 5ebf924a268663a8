package com.fr.base.chart.chartdata.model;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLable;

/**
 * How a chart takes the rows of its data set: which distinct values a column offers as
 * categories or series; the mark tells the browser how large the data is (1 for large data).
 */
public abstract class DataProcessor implements XMLable {

    private static final long serialVersionUID = -5305087810950931412L;

    /**
     * @return 0 for plain data, 1 for large data
     */
    public abstract int getMark();

    /**
     * @return the distinct values of a column, in the order they first appear
     */
    public abstract Object[] getDistinctValues(DataModel dataModel, int columnIndex) throws TableDataException;

    /**
     * A shallow copy, so a subclass with mutable fields has to copy them itself.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
