// Stand-in for the maker's common condition: a column (or a chart key) compared with a value.
package com.fr.data.condition;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.data.core.Compare;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

public class CommonCondition extends AbstractCondition {

    private String columnName;
    private Compare compare;

    public CommonCondition() {
    }

    public CommonCondition(String columnName, Compare compare) {
        this.columnName = columnName;
        this.compare = compare;
    }

    public CommonCondition(String columnName, int op, Object value) {
        this(columnName, new Compare(op, value));
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }

    /**
     * A Result is tested on the value it gives for this condition's column name; anything else
     * is tested as it is.
     */
    public boolean eval(Object value, CalculatorProvider calculator) {
        if (compare == null) {
            return true;
        }
        Object left = value instanceof Result ? ((Result) value).toResult(this) : value;
        return compare.eval(left, calculator instanceof Calculator ? (Calculator) calculator : null);
    }

    protected boolean evalRow(DataModel model, int row, int columnIndex, CalculatorProvider calculator) {
        int col = columnName == null ? -1 : DataCoreUtils.getColumnIndexByName(model, columnName);
        if (col < 0) {
            col = columnIndex;
        }
        return eval(DataCoreUtils.getTableDataValue(model, row, col), calculator);
    }

    public void dealFormula(FormulaProcessor processor) {
        if (compare != null && compare.getValue() instanceof com.fr.stable.FormulaProvider) {
            processor.dealWith(compare.getValue());
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("CNAME".equals(tag)) {
                this.columnName = reader.getElementValue();
            } else if (Compare.XML_TAG.equals(tag)) {
                Compare c = new Compare();
                reader.readXMLObject(c);
                this.compare = c;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (columnName != null) {
            writer.startTAG("CNAME").textNode(columnName).end();
        }
        if (compare != null) {
            compare.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CommonCondition c = (CommonCondition) super.clone();
        if (compare != null) {
            c.compare = (Compare) compare.clone();
        }
        return c;
    }

    public boolean equals(Object o) {
        return o instanceof CommonCondition && Objects.equals(columnName, ((CommonCondition) o).columnName)
                && Objects.equals(compare, ((CommonCondition) o).compare);
    }

    public int hashCode() {
        return Objects.hash(columnName, compare);
    }

    public String toString() {
        return columnName + " " + compare;
    }
}
