package com.fr.base.chart.chartdata.model;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plain data: every row is read and the distinct values keep their first order.
 */
public class NormalDataModel extends DataProcessor {

    private static final long serialVersionUID = 2217407396016016870L;
    public static final String XML_TAG = "NormalDataModel";

    @Override
    public int getMark() {
        return 0;
    }

    @Override
    public Object[] getDistinctValues(DataModel dataModel, int columnIndex) throws TableDataException {
        // LinkedHashSet keeps the first order and drops repeats; a null value is kept once like
        // any other.
        Set<Object> values = new LinkedHashSet<Object>();
        // The row count is read once; an empty model gives an empty array.
        for (int row = 0, count = dataModel.getRowCount(); row < count; row++) {
            values.add(dataModel.getValueAt(row, columnIndex));
        }
        return values.toArray();
    }

    /**
     * The element carries no attributes or children, so there is nothing to read.
     */
    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).end();
    }

    /**
     * Instances hold no state, so any two are equal, and hashCode is a constant to match.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof NormalDataModel;
    }

    @Override
    public int hashCode() {
        return XML_TAG.hashCode();
    }
}
