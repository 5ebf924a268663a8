// Stand-in for the maker's data set function base: the formula calls on a data set
// (ds.select(...), ds.group(...), ds.value(...)) that a report context answers.
package com.fr.data.util.function;

import com.fr.data.SingleRowNameSpace;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.data.DataModel;
import com.fr.parser.DatasetFunctionCall;
import com.fr.script.Calculator;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSetFunction {

    public abstract Object resolveFunction(String functionName, Node[] path);

    public abstract Object resolveFunction(String functionName, Node[] path, char dataType);

    public abstract Object resolveXFunction(String functionName, Node[] path, char dataType);

    public abstract Object resolveColumnCount(String functionName, Node[] path);

    public abstract Object resolveColumnName(String functionName, Node[] path);

    public abstract Object resolveColumn(String functionName, Node[] path);

    public abstract Object resolveValue(String functionName, Node[] path);

    /**
     * Answers a data set call of a formula, ds1.fn(args), by the function's name: select and
     * group (list or grouped values of an expression, filtered by a condition), value (one cell
     * by row and column, or the values of a column where another column equals a value),
     * getColumnCount, getColumnName and getColumn. Any other name gives null.
     */
    public Object resolveDatasetFunction(DatasetFunctionCall call) {
        String source = call.getSourceName();
        String fn = call.getFnName();
        Node[] args = call.getArguments();
        if ("select".equalsIgnoreCase(fn)) {
            return resolveFunction(source, args, 'S');
        } else if ("group".equalsIgnoreCase(fn)) {
            return resolveFunction(source, args, 'G');
        } else if ("value".equalsIgnoreCase(fn)) {
            return args.length > 2 ? resolveFunction(source, args) : resolveValue(source, args);
        } else if ("getColumnCount".equalsIgnoreCase(fn)) {
            return resolveColumnCount(source, args);
        } else if ("getColumnName".equalsIgnoreCase(fn)) {
            return resolveColumnName(source, args);
        } else if ("getColumn".equalsIgnoreCase(fn)) {
            return resolveColumn(source, args);
        }
        return null;
    }

    private static Object eval(Calculator calculator, Node node) {
        try {
            return calculator.evalValue(node);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value of the expression at each of the rows (the name space points at the row).
     */
    protected Object[] fn_cc_ex_result(Node expression, int[] rows, DataModel model, SingleRowNameSpace ns, Calculator calculator) {
        Object[] result = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ns.setRowIndex(rows[i]);
            result[i] = eval(calculator, expression);
        }
        return result;
    }

    /**
     * The rows at which the condition expression is true.
     */
    protected int[] fn_source_filter(Node condition, int[] rows, SingleRowNameSpace ns, Calculator calculator) {
        List<Integer> kept = new ArrayList<Integer>();
        for (int row : rows) {
            ns.setRowIndex(row);
            if (Boolean.TRUE.equals(eval(calculator, condition))) {
                kept.add(row);
            }
        }
        return toArray(kept);
    }

    /**
     * The rows whose value in the column (a name, or a 1-based number) equals the value.
     */
    protected int[] fn_source_filter(Node column, Node value, int[] rows, DefaultIndexDataModel model, Calculator calculator) {
        int columnIndex = -1;
        Object c = eval(calculator, column);
        if (c instanceof Number) {
            columnIndex = ((Number) c).intValue() - 1;
        } else {
            columnIndex = model.getColumnIndexByName(c == null ? column.toString() : c.toString());
            if (columnIndex < 0 && c != null) {
                columnIndex = model.getColumnIndexByName(column.toString());
            }
        }
        if (columnIndex < 0) {
            return new int[0];
        }
        return model.filter(columnIndex, eval(calculator, value), rows);
    }

    static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }
}
