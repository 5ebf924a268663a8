/*
 * Describes a cell bound to a table data column and computes its groups. The rows (all of the
 * model's rows when none are given) are first filtered by the condition, then grouped by the
 * grouper. Its state is read from the child elements Attributes, Parameters, Condition, RG and
 * Result. writeXML emits them in that order, writing the optional ones only when set. The setters
 * and field defaults keep parameters and grouper non-null, so group, writeXML, equals and clone
 * use them without checks.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The value of a cell bound to a data column: the table data and column, the parameters of the
 * table data, a filter condition, the grouper, and the formula shown instead of the value.
 */
public class DSColumn implements XMLable {

    private String dsName;
    private TableDataColumn column;
    /**
     * Never null: setParameters replaces null with an empty array.
     */
    private Parameter[] parameters = new Parameter[0];
    private Condition condition;
    /**
     * Never null: setGrouper replaces null with a new FunctionGrouper, whose default mode merges
     * equal values.
     */
    private RecordGrouper grouper = new FunctionGrouper();
    private String result;
    private boolean reselect = false;

    public DSColumn() {
    }

    /**
     * Builds the column through TableDataColumn.createColumn, the same path readXML takes for a
     * columnName attribute.
     */
    public DSColumn(String dsName, String columnName) {
        this.dsName = dsName;
        this.column = TableDataColumn.createColumn(columnName);
    }

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public void setColumn(TableDataColumn column) {
        this.column = column;
    }

    public String getColumnName() {
        return TableDataColumn.getColumnName(column);
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public void setParameters(Parameter[] parameters) {
        // A null array stands for no parameters.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper == null ? new FunctionGrouper() : grouper;
    }

    /**
     * The formula shown for each value instead of the value ("$$$" stands for the value); null
     * shows the value.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isReselect() {
        return reselect;
    }

    public void setReselect(boolean reselect) {
        this.reselect = reselect;
    }

    /**
     * True when the column filters or changes its values (a condition or a result formula).
     */
    public boolean isAttrNotEmpty() {
        // An empty result string counts as no formula, matching writeXML, which skips it.
        return condition != null || StringUtils.isNotEmpty(result);
    }

    /**
     * Filters the rows (all rows when null) by the condition, then groups them with the grouper.
     */
    public Group[] dealwith_condition_group_sort_select_result(DataModel dm, int columnIndex, int[] rows, Calculator calculator) {
        // The condition narrows the rows before grouping, so groups only hold rows that pass. For
        // example, rows {0,1,2,3} with a condition passing {1,3} hand only rows 1 and 3 to the
        // grouper.
        int[] selected = rows == null ? RecordGrouper.allRows(dm) : rows;
        if (condition != null) {
            selected = condition.evalTableData(dm, selected, columnIndex, calculator);
        }
        return grouper.group(dm, columnIndex, selected, calculator);
    }

    public Iterator dataIterator(DataModel dm, int columnIndex, int[] rows, Calculator calculator) {
        // Each element of the iterator is one Group, in the order the grouper returned them.
        return Arrays.asList(dealwith_condition_group_sort_select_result(dm, columnIndex, rows, calculator)).iterator();
    }

    public void readXML(XMLableReader reader) {
        // All state lives in child elements; the element's own attributes carry nothing here.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attributes".equals(tag)) {
            // The current dsName is the fallback, so a missing attribute keeps the existing name.
            dsName = reader.getAttrAsString("dsName", dsName);
            String columnName = reader.getAttrAsString("columnName", null);
            // Without a columnName attribute, the existing column is kept.
            if (columnName != null) {
                column = TableDataColumn.createColumn(columnName);
            }
            // A missing reselect attribute resets the flag to false, unlike dsName and column,
            // which keep their value.
            reselect = reader.getAttrAsBoolean("reselect", false);
        } else if ("Parameters".equals(tag)) {
            ParameterProvider[] ps = StableXMLUtils.readParameters(reader);
            List<Parameter> list = new ArrayList<Parameter>();
            for (ParameterProvider p : ps) {
                // Providers that are not Parameter objects are copied into new Parameter objects
                // by name and value, since the field holds only Parameter.
                list.add(p instanceof Parameter ? (Parameter) p : new Parameter(p.getName(), p.getValue()));
            }
            parameters = list.toArray(new Parameter[list.size()]);
        } else if ("Condition".equals(tag)) {
            condition = (Condition) GeneralXMLTools.readXMLable(reader);
        } else if ("RG".equals(tag)) {
            Object g = GeneralXMLTools.readXMLable(reader);
            // An object of any other type leaves the current grouper in place, so the field stays
            // non-null.
            if (g instanceof RecordGrouper) {
                grouper = (RecordGrouper) g;
            }
        } else if ("Result".equals(tag)) {
            result = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // dsName is always written; a null name is written as an empty value.
        writer.startTAG("Attributes").attr("dsName", dsName == null ? "" : dsName);
        if (column != null) {
            writer.attr("columnName", getColumnName());
        }
        if (reselect) {
            writer.attr("reselect", true);
        }
        writer.end();
        // Parameters are written even when the array is empty, and the grouper is always written
        // under RG.
        StableXMLUtils.writeParameters(writer, parameters);
        if (condition != null) {
            GeneralXMLTools.writeXMLable(writer, condition, "Condition");
        }
        GeneralXMLTools.writeXMLable(writer, grouper, "RG");
        // An empty result is not written, so it reads back as the field's existing value.
        if (StringUtils.isNotEmpty(result)) {
            writer.startTAG("Result").textNode(result).end();
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof DSColumn)) {
            return false;
        }
        DSColumn d = (DSColumn) o;
        return ComparatorUtils.equals(dsName, d.dsName) && ComparatorUtils.equals(column, d.column)
                && Arrays.equals(parameters, d.parameters) && ComparatorUtils.equals(condition, d.condition)
                && ComparatorUtils.equals(grouper, d.grouper) && ComparatorUtils.equals(result, d.result)
                && reselect == d.reselect;
    }

    public int hashCode() {
        // Hashes dsName only. Objects equal under equals share dsName, so the hash agrees with
        // equals.
        return dsName == null ? 0 : dsName.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        DSColumn c = (DSColumn) super.clone();
        // The parameter array, condition and grouper get their own copies, while the Parameter
        // objects and the column are shared with this instance.
        c.parameters = parameters.clone();
        c.condition = condition == null ? null : (Condition) condition.clone();
        c.grouper = (RecordGrouper) grouper.clone();
        return c;
    }
}
