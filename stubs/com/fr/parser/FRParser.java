// Stand-in for the maker's formula parser: parses formula text (operators with the usual
// precedence, strings, numbers, booleans, $parameters, names, functions, {arrays}, cell ranges
// such as A1 or A1:B2, sheet!A1, ds1.select(col) and ${block:A1}) into an Expression.
package com.fr.parser;

import antlr.RecognitionException;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FRParser {

    private static final Pattern CELL = Pattern.compile("\\$?([A-Za-z]{1,3})\\$?(\\d+)");

    private final FRLexer lexer;
    private List<FRLexer.Token> tokens;
    private int pos;

    public FRParser(FRLexer lexer) {
        this.lexer = lexer;
    }

    public Expression parse() throws RecognitionException {
        tokens = lexer.tokens();
        pos = 0;
        if (peek().type == FRLexer.EOF) {
            return new Expression(new Literal(null));
        }
        Node root = parseOr();
        if (peek().type != FRLexer.EOF) {
            throw new RecognitionException("Unexpected '" + peek().text + "' in: " + lexer.getText());
        }
        return new Expression(root);
    }

    private FRLexer.Token peek() {
        return tokens.get(pos);
    }

    private FRLexer.Token next() {
        return tokens.get(pos++);
    }

    private boolean isOp(String op) {
        return peek().type == FRLexer.OP && peek().text.equals(op);
    }

    private void expect(String op) throws RecognitionException {
        if (!isOp(op)) {
            throw new RecognitionException("Expected '" + op + "' but found '" + peek().text + "' in: " + lexer.getText());
        }
        pos++;
    }

    private Node parseOr() throws RecognitionException {
        Node left = parseAnd();
        while (isOp("||")) {
            next();
            left = new Binary("||", left, parseAnd());
        }
        return left;
    }

    private Node parseAnd() throws RecognitionException {
        Node left = parseComparison();
        while (isOp("&&")) {
            next();
            left = new Binary("&&", left, parseComparison());
        }
        return left;
    }

    private Node parseComparison() throws RecognitionException {
        Node left = parseConcat();
        while (peek().type == FRLexer.OP && "= == <> != < > <= >=".contains(peek().text)
                && !peek().text.equals("!")) {
            String op = next().text;
            left = new Binary(op, left, parseConcat());
        }
        return left;
    }

    private Node parseConcat() throws RecognitionException {
        Node left = parseAdditive();
        while (isOp("&")) {
            next();
            left = new Binary("&", left, parseAdditive());
        }
        return left;
    }

    private Node parseAdditive() throws RecognitionException {
        Node left = parseTerm();
        while (isOp("+") || isOp("-")) {
            String op = next().text;
            left = new Binary(op, left, parseTerm());
        }
        return left;
    }

    private Node parseTerm() throws RecognitionException {
        Node left = parseUnary();
        while (isOp("*") || isOp("/") || isOp("%")) {
            String op = next().text;
            left = new Binary(op, left, parseUnary());
        }
        return left;
    }

    private Node parseUnary() throws RecognitionException {
        if (isOp("-") || isOp("+") || isOp("!")) {
            String op = next().text;
            return new Unary(op, parseUnary());
        }
        Node base = parsePrimary();
        if (isOp("^")) {
            next();
            return new Binary("^", base, parseUnary());
        }
        return base;
    }

    private Node parsePrimary() throws RecognitionException {
        FRLexer.Token t = next();
        if (t.type == FRLexer.NUMBER) {
            BigDecimal d = new BigDecimal(t.text);
            if (t.text.indexOf('.') < 0 && t.text.indexOf('e') < 0 && t.text.indexOf('E') < 0
                    && d.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
                return new Literal(d.intValue());
            }
            return new Literal(d.doubleValue());
        }
        if (t.type == FRLexer.STRING) {
            return new Literal(t.text);
        }
        if (t.type == FRLexer.OP) {
            if (t.text.equals("(")) {
                Node inner = parseOr();
                expect(")");
                return inner;
            }
            if (t.text.equals("{")) {
                List<Node> items = new ArrayList<>();
                if (!isOp("}")) {
                    do {
                        items.add(parseOr());
                    } while (isOp(",") && next() != null);
                }
                expect("}");
                return new ArrayLiteral(items.toArray(new Node[0]));
            }
            throw new RecognitionException("Unexpected '" + t.text + "' in: " + lexer.getText());
        }
        if (t.type == FRLexer.EOF) {
            throw new RecognitionException("Formula ends too early: " + lexer.getText());
        }
        String name = t.text;
        if (name.equals("$") && isOp("{")) {
            next();
            String block = next().text;
            expect(":");
            if (isOp(":")) {
                next();
            }
            Node atom = parseAtom(next().text);
            expect("}");
            return new BlockIntervalLiteral(block, (Atom) atom);
        }
        if (isOp("!")) {
            next();
            Node atom = parseAtom(next().text);
            if (!(atom instanceof Atom)) {
                throw new RecognitionException("A sheet reference needs cells: " + lexer.getText());
            }
            return new SheetIntervalLiteral(name, (Atom) atom);
        }
        if (isOp("(")) {
            next();
            return new FunctionCall(name, parseArguments());
        }
        if (isOp(".") && tokens.get(pos + 1).type == FRLexer.NAME && tokens.get(pos + 2).type == FRLexer.OP
                && tokens.get(pos + 2).text.equals("(")) {
            next();
            String fn = next().text;
            next();
            return new DatasetFunctionCall(name, fn, parseArguments());
        }
        if (name.equalsIgnoreCase("TRUE") || name.equalsIgnoreCase("FALSE")) {
            return new Literal(Boolean.valueOf(name));
        }
        if (name.equalsIgnoreCase("NULL")) {
            return new Literal(null);
        }
        return parseAtom(name);
    }

    private Node[] parseArguments() throws RecognitionException {
        List<Node> args = new ArrayList<>();
        if (!isOp(")")) {
            do {
                args.add(parseOr());
            } while ((isOp(",") || isOp(";")) && next() != null);
        }
        expect(")");
        return args.toArray(new Node[0]);
    }

    /** A cell (A1), a range (A1:B2) or, for any other name, a variable. */
    private Node parseAtom(String name) throws RecognitionException {
        ColumnRow from = cell(name);
        if (from == null) {
            return new Variable(name);
        }
        ColumnRowLiteral to = null;
        if (isOp(":") && tokens.get(pos + 1).type == FRLexer.NAME && cell(tokens.get(pos + 1).text) != null) {
            next();
            to = new ColumnRowLiteral(cell(next().text));
        }
        return new ColumnRowRange(new ColumnRowLiteral(from), to);
    }

    private static ColumnRow cell(String name) {
        Matcher m = CELL.matcher(name);
        if (!m.matches()) {
            return null;
        }
        return ColumnRow.valueOf(m.group(1).toUpperCase() + m.group(2));
    }

    static final class Literal extends ParsedNode {
        private final Object value;

        Literal(Object value) {
            this.value = value;
        }

        public Object evaluate(Calculator calculator) {
            return value;
        }

        public String toString() {
            return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
        }
    }

    static final class Variable extends ParsedNode {
        private final String name;

        Variable(String name) {
            this.name = name;
        }

        public Object evaluate(Calculator calculator) throws UtilEvalError {
            return calculator.resolveVariable(name);
        }

        public String toString() {
            return name;
        }
    }

    static final class ArrayLiteral extends ParsedNode {
        private final Node[] items;

        ArrayLiteral(Node[] items) {
            this.items = items;
        }

        protected Node[] children() {
            return items;
        }

        public Object evaluate(Calculator calculator) throws UtilEvalError {
            FArray<Object> array = new FArray<>();
            for (Node item : items) {
                array.add(eval(item, calculator));
            }
            return array;
        }
    }

    static final class Unary extends ParsedNode {
        private final String op;
        private final Node operand;

        Unary(String op, Node operand) {
            this.op = op;
            this.operand = operand;
        }

        protected Node[] children() {
            return new Node[]{operand};
        }

        public Object evaluate(Calculator calculator) throws UtilEvalError {
            Object v = eval(operand, calculator);
            if (op.equals("!")) {
                return !BuiltInFunctions.toBoolean(v);
            }
            BigDecimal d = BuiltInFunctions.toNumber(v);
            return BuiltInFunctions.simplify(op.equals("-") ? d.negate() : d);
        }

        public String toString() {
            return op + operand;
        }
    }

    static final class Binary extends ParsedNode {
        private final String op;
        private final Node left;
        private final Node right;

        Binary(String op, Node left, Node right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        protected Node[] children() {
            return new Node[]{left, right};
        }

        public Object evaluate(Calculator calculator) throws UtilEvalError {
            Object leftValue = eval(left, calculator);
            if (op.equals("&&") && !BuiltInFunctions.toBoolean(leftValue)) {
                return Boolean.FALSE;
            }
            if (op.equals("||") && BuiltInFunctions.toBoolean(leftValue)) {
                return Boolean.TRUE;
            }
            Object rightValue = eval(right, calculator);
            switch (op) {
                case "&&":
                case "||":
                    return BuiltInFunctions.toBoolean(rightValue);
                case "&":
                    return GeneralUtils.objectToString(leftValue) + GeneralUtils.objectToString(rightValue);
                case "=":
                case "==":
                    return compare(leftValue, rightValue) == 0;
                case "<>":
                case "!=":
                    return compare(leftValue, rightValue) != 0;
                case "<":
                    return compare(leftValue, rightValue) < 0;
                case ">":
                    return compare(leftValue, rightValue) > 0;
                case "<=":
                    return compare(leftValue, rightValue) <= 0;
                case ">=":
                    return compare(leftValue, rightValue) >= 0;
                default:
                    return arithmetic(leftValue, rightValue);
            }
        }

        private static int compare(Object a, Object b) {
            if (a instanceof Number || b instanceof Number) {
                BigDecimal x = BuiltInFunctions.toNumberOrNull(a);
                BigDecimal y = BuiltInFunctions.toNumberOrNull(b);
                if (x != null && y != null) {
                    return x.compareTo(y);
                }
            }
            if ((a == null || "".equals(a)) && (b == null || "".equals(b))) {
                return 0;
            }
            return ComparatorUtils.compare(a, b);
        }

        private Object arithmetic(Object a, Object b) throws UtilEvalError {
            if (op.equals("+") && !(BuiltInFunctions.isNumeric(a) && BuiltInFunctions.isNumeric(b))
                    && (a instanceof String || b instanceof String)) {
                return GeneralUtils.objectToString(a) + GeneralUtils.objectToString(b);
            }
            BigDecimal x = BuiltInFunctions.toNumber(a);
            BigDecimal y = BuiltInFunctions.toNumber(b);
            switch (op) {
                case "+":
                    return BuiltInFunctions.simplify(x.add(y));
                case "-":
                    return BuiltInFunctions.simplify(x.subtract(y));
                case "*":
                    return BuiltInFunctions.simplify(x.multiply(y));
                case "/":
                    if (y.signum() == 0) {
                        throw new UtilEvalError("#DIV/0!");
                    }
                    return BuiltInFunctions.simplify(x.divide(y, MathContext.DECIMAL64));
                case "%":
                    if (y.signum() == 0) {
                        throw new UtilEvalError("#DIV/0!");
                    }
                    return BuiltInFunctions.simplify(x.remainder(y));
                case "^":
                    return Math.pow(x.doubleValue(), y.doubleValue());
                default:
                    throw new UtilEvalError("Unknown operator " + op);
            }
        }

        public String toString() {
            return "(" + left + " " + op + " " + right + ")";
        }
    }
}
