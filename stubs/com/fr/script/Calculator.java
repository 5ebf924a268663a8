// Stand-in for the maker's formula calculator: a stack of name spaces that answer variables, cells
// and functions, attributes by key, named local values, database connections lent to formulas,
// the locator of the cell being calculated, and evaluation of formula text through com.fr.parser.
package com.fr.script;

import antlr.ANTLRException;
import com.fr.base.Parameter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.parser.ParsedNode;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorLocator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Calculator implements CalculatorProvider {

    /** Attribute key of the sheet number a request works on. */
    public static final CalculatorKey SHEET_NUMBER_KEY = CalculatorKey.createKey("SHEET_NUMBER");

    private static final Map<String, Object> SAVED_VARIABLES = new ConcurrentHashMap<>();
    private static final ThreadLocal<NameSpace> THREAD_SAVED_NAME_SPACE = new ThreadLocal<>();

    private final List<NameSpace> nameSpaces = new ArrayList<>();
    private final Map<Object, Object> attributes = new HashMap<>();
    private final Map<String, Object> locals = new HashMap<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private final CalculatorLocator locator = new CalculatorLocator();

    protected Calculator() {
    }

    public static Calculator createCalculator() {
        return new Calculator();
    }

    /** Values shared by every calculator (servlet URL and the like). */
    public static Map<String, Object> getSavedVariables() {
        return SAVED_VARIABLES;
    }

    /** A name space every calculator of this thread consults last; null removes it. */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        if (nameSpace == null) {
            THREAD_SAVED_NAME_SPACE.remove();
        } else {
            THREAD_SAVED_NAME_SPACE.set(nameSpace);
        }
    }

    /** The cell ranges a formula refers to, in the order they appear, each once. */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String formula) {
        final Set<ColumnRowRange> ranges = new LinkedHashSet<>();
        try {
            parseText(formula).traversal4Tiny(new TinyHunter() {
                public void hunt(Node node) {
                    if (node instanceof ColumnRowRange) {
                        ranges.add((ColumnRowRange) node);
                    }
                }
            });
        } catch (ANTLRException e) {
            return new ColumnRowRange[0];
        }
        return ranges.toArray(new ColumnRowRange[0]);
    }

    /**
     * The parameters with their values for this calculation: a value the calculator knows under
     * the parameter's name wins, else the parameter's own value (a formula is evaluated).
     */
    public static ParameterProvider[] processParameters(Calculator calculator, ParameterProvider[] providers) {
        if (providers == null) {
            return new ParameterProvider[0];
        }
        ParameterProvider[] result = new ParameterProvider[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ParameterProvider p = providers[i];
            Object value = null;
            try {
                value = calculator.resolveVariable(p.getName());
                if (value == null) {
                    value = p.getValue();
                    if (value instanceof FormulaProvider) {
                        value = calculator.eval((FormulaProvider) value);
                    }
                }
            } catch (UtilEvalError e) {
                com.fr.log.FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            result[i] = new Parameter(p.getName(), value);
        }
        return result;
    }

    private static Expression parseText(String text) throws ANTLRException {
        return new FRParser(new FRLexer(new StringReader(text == null ? "" : text))).parse();
    }

    public Expression parse(String text) throws ANTLRException {
        return parseText(text);
    }

    public Expression parse(FormulaProvider formula) throws ANTLRException {
        return parseText(formula == null ? null : formula.getContent());
    }

    public void pushNameSpace(NameSpace nameSpace) {
        if (nameSpace != null) {
            nameSpaces.add(nameSpace);
        }
    }

    public boolean removeNameSpace(NameSpace nameSpace) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            if (nameSpaces.get(i) == nameSpace) {
                nameSpaces.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The name spaces, first pushed first. */
    public List<NameSpace> getNameSpaceList() {
        return new ArrayList<>(nameSpaces);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    public boolean getAttributeAsBoolean(Object key) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /** A named value formulas of this calculator can read. */
    public void set(String name, Object value) {
        locals.put(name, value);
    }

    public void remove(String name) {
        locals.remove(name);
    }

    public void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }

    public void removeConnection(String name) {
        connections.remove(name);
    }

    public Connection getConnection(String name) {
        return connections.get(name);
    }

    public CalculatorLocator getLocator() {
        return locator;
    }

    /**
     * The value of a variable: the name spaces are asked from the last pushed to the first, then
     * this calculator's named values, the thread's saved name space and the shared values. A
     * "$name" parameter is looked up with and without its "$".
     */
    public Object resolveVariable(Object var) {
        Object value = lookup(var);
        if (value == null && var instanceof String && ((String) var).startsWith("$")) {
            value = lookup(((String) var).substring(1));
        }
        return value;
    }

    private Object lookup(Object var) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = nameSpaces.get(i).getVariable(var, this);
            if (value != null) {
                return value;
            }
        }
        if (var instanceof String) {
            if (locals.containsKey(var)) {
                return locals.get(var);
            }
        }
        NameSpace saved = THREAD_SAVED_NAME_SPACE.get();
        if (saved != null) {
            Object value = saved.getVariable(var, this);
            if (value != null) {
                return value;
            }
        }
        return var instanceof String ? SAVED_VARIABLES.get(var) : null;
    }

    /** The function of that name from the name spaces (last pushed first), or null. */
    public Function resolveMethod(String name) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Function f = nameSpaces.get(i).getMethod(name, this);
            if (f != null) {
                return f;
            }
        }
        NameSpace saved = THREAD_SAVED_NAME_SPACE.get();
        return saved == null ? null : saved.getMethod(name, this);
    }

    /** The cell elements the name spaces relate to the cell, or null. */
    public Object resolveRelateCellElements(ColumnRow cr) {
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            Object value = nameSpaces.get(i).getRelateCellElements(cr, this);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** Evaluates formula text, with or without the leading "=". */
    public Object eval(String statement) throws UtilEvalError {
        Expression expression;
        try {
            expression = parseText(statement);
        } catch (ANTLRException e) {
            throw new UtilEvalError(e.getMessage(), e);
        }
        return eval(expression);
    }

    public Object eval(Expression expression) throws UtilEvalError {
        return expression == null ? null : ParsedNode.eval(expression.getRoot(), this);
    }

    public Object eval(FormulaProvider formula) throws UtilEvalError {
        return formula == null ? null : eval(formula.getContent());
    }

    /** As eval, with the result turned into a plain value by the engine's value converter. */
    public Object evalValue(String statement) throws UtilEvalError {
        return CalculatorProviderContext.getValueConverter().result2Value(eval(statement));
    }

    public Object evalValue(FormulaProvider formula) throws UtilEvalError {
        return CalculatorProviderContext.getValueConverter().result2Value(eval(formula));
    }

    /** Evaluates a parsed formula node, with the result turned into a plain value. */
    public Object evalValue(Node node) throws UtilEvalError {
        return CalculatorProviderContext.getValueConverter().result2Value(ParsedNode.eval(node, this));
    }

    /**
     * The formula text as it applies at the given cell: with an ExTool set under ExTool.TAG, each
     * cell range is replaced by the text the tool gives for it (the cells it expanded to; for a
     * range on a named sheet the tool's sheet text, kept as written when the tool has none).
     * Without a tool, or when the text does not parse, the statement is returned as it is.
     */
    public String exStatement(ColumnRow cr, String statement) {
        try {
            parseText(statement);
        } catch (ANTLRException e) {
            com.fr.log.FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return statement;
        }
        final ExTool tool = (ExTool) getAttribute(ExTool.TAG);
        if (tool == null) {
            return statement;
        }
        boolean located = locator.getCurrent() == null && cr != null;
        if (located) {
            locator.update(cr);
        }
        try {
            return MOD_COLUMN_ROW.rewriteRanges(statement, new MOD_COLUMN_ROW.RangeRewriter() {
                public String rewrite(String sheet, ColumnRow from, ColumnRow to) {
                    ColumnRowRange range = new ColumnRowRange(new ColumnRowLiteral(from),
                            to == null ? null : new ColumnRowLiteral(to));
                    if (sheet == null) {
                        return tool.ex(Calculator.this, range);
                    }
                    if (sheet.startsWith("'")) {
                        sheet = sheet.substring(1, sheet.length() - 1);
                    }
                    return tool.exSIL(Calculator.this, sheet, range);
                }
            });
        } finally {
            if (located) {
                locator.reset();
            }
        }
    }

    /**
     * The formula text after rows or columns were inserted or removed: references to a row at or
     * after row move by rowChange, to a column at or after column by columnChange.
     */
    public String onAddDeleteColumnOrRow(String statement, final int row, final int rowChange,
                                         final int column, final int columnChange) {
        return new MOD_COLUMN_ROW() {
            public boolean intercept() {
                return false;
            }

            public void mod_cwidth_rheight() {
            }

            public ColumnRow mod_columnrow(ColumnRow cr) {
                int c = cr.getColumn() >= column ? cr.getColumn() + columnChange : cr.getColumn();
                int r = cr.getRow() >= row ? cr.getRow() + rowChange : cr.getRow();
                return ColumnRow.valueOf(Math.max(0, c), Math.max(0, r));
            }
        }.mod_fm_statement(statement);
    }

    public Object asInstance() {
        return this;
    }
}
