/*
 * Keeps a formula's text, which setContent normalises to begin with "=", and hands evaluation,
 * parsing and relative rewriting to the calculator. Two regular-expression scans over the text,
 * with quoted literals blanked out, list the cell addresses and the names it depends on. readXML
 * and writeXML carry the two reserve flags and the text, and carry the result only when it is
 * kept. Equality and hash use the class and the text alone, not the result.
 */
package com.fr.base;

import antlr.ANTLRException;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.AbstractFormulaProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Expression;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A formula: its text ("=A1+1"), the last result, and whether the result is kept when a report
 * is written or analysed. Evaluation hands the text to the calculator.
 */
public abstract class BaseFormula extends AbstractFormulaProvider implements ColumnRowModifier, XMLable, Serializable, Cloneable {

    public static final String XML_TAG = "Formula";

    /**
     * One to three letters then digits, each optionally after "$", not preceded by a letter,
     * digit, "_" or "$" and not followed by a letter, digit, "_" or "(": "$B$12" gives B and 12,
     * "LOG10(" is taken as a call, and "ABCD1" yields no match.
     */
    private static final Pattern CELL = Pattern.compile("(?<![A-Za-z0-9_$])\\$?([A-Za-z]{1,3})\\$?(\\d+)(?![A-Za-z0-9_(])");
    /**
     * Cell addresses such as A1 also fit this pattern, so they are reported as names too.
     */
    private static final Pattern NAME = Pattern.compile("\\$?[A-Za-z_\\u0080-\\uffff][A-Za-z0-9_\\u0080-\\uffff]*");

    protected BaseFormula() {
    }

    protected BaseFormula(String content) {
        setContent(content);
    }

    public static FormulaBuilder createFormulaBuilder() {
        return new FormulaBuilder();
    }

    /**
     * The formula text without its leading "=".
     */
    public static String getPureFormulaContent(String content) {
        if (content == null) {
            return StringUtils.EMPTY;
        }
        String s = content.trim();
        // The text is trimmed and one "=" removed: "  =A1+1 " gives "A1+1", and "==1" gives "=1".
        return s.startsWith("=") ? s.substring(1) : s;
    }

    /**
     * Sets the text; a text without "=" gets one.
     */
    public void setContent(String content) {
        String s = content == null ? StringUtils.EMPTY : content.trim();
        // An empty or null text is stored as "" rather than "="; "A1+1" is stored as "=A1+1", and
        // a text that already starts with "=" gets no second one.
        super.setContent(s.startsWith("=") || s.length() == 0 ? s : "=" + s);
    }

    public String getXmlTag() {
        return XML_TAG;
    }

    /**
     * The cells the formula refers to (A1-style addresses outside quoted text).
     */
    public ColumnRow[] getRelatedColumnRows() {
        // Each double-quoted literal, backslash escapes included, becomes one space, so "A1"
        // inside quotes is not counted and the tokens on either side stay apart.
        String pure = getPureContent().replaceAll("\"([^\"\\\\]|\\\\.)*\"", " ");
        // Repeats are dropped and first-seen order kept: "A1+B2*A1" gives A1, B2.
        Set<ColumnRow> set = new LinkedHashSet<ColumnRow>();
        Matcher m = CELL.matcher(pure);
        while (m.find()) {
            // The groups leave out "$", so $A$1 and A1 give the same address; matches that valueOf
            // cannot turn into one are skipped.
            ColumnRow cr = ColumnRow.valueOf(m.group(1) + m.group(2));
            if (cr != null) {
                set.add(cr);
            }
        }
        return set.toArray(new ColumnRow[set.size()]);
    }

    /**
     * Evaluates the formula with the calculator.
     */
    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        // The value is returned but not stored; eval keeps it as the result.
        return calculator.evalValue(getPureContent());
    }

    /**
     * The formula parsed by the calculator.
     */
    public Expression parse(Calculator calculator) throws ANTLRException {
        try {
            // The full text, "=" included, is parsed here, whereas evalValue passes the pure
            // content.
            return calculator.parse(getContent());
        } catch (Exception e) {
            // An ANTLRException passes through unchanged; any other exception becomes one carrying
            // only its message.
            if (e instanceof ANTLRException) {
                throw (ANTLRException) e;
            }
            throw new ANTLRException(e.getMessage());
        }
    }

    /**
     * The text with its cell references rewritten relative to the cell.
     */
    public String exStatement(Calculator calculator, ColumnRow columnRow) {
        return calculator.exStatement(columnRow, getContent());
    }

    /**
     * Evaluates the formula and keeps the value as its result.
     */
    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object value = evalValue(calculator);
        setResult(value);
        return value;
    }

    /**
     * The names (parameters, variables, cell addresses) the formula refers to, text in quotes left out.
     */
    public String[] dependence(CalculatorProvider calculator) {
        // Single-quoted literals are blanked as well here, unlike in getRelatedColumnRows.
        String pure = getPureContent().replaceAll("\"([^\"\\\\]|\\\\.)*\"", " ").replaceAll("'([^'\\\\]|\\\\.)*'", " ");
        Set<String> names = new LinkedHashSet<String>();
        Matcher m = NAME.matcher(pure);
        while (m.find()) {
            int next = m.end();
            // Spaces after a name are skipped, so a name followed by "(" counts as a function call
            // even with a gap: "SUM (A1)" yields only A1.
            while (next < pure.length() && pure.charAt(next) == ' ') {
                next++;
            }
            if (next < pure.length() && pure.charAt(next) == '(') {
                continue;
            }
            names.add(m.group());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Shifts the cell addresses in the text when rows or columns move.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        if (mod != null) {
            setContent(mod.mod_fm_statement(getContent()));
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // When the attributes are absent, reserveInResult defaults to false and
            // reserveOnWriteOrAnaly to true.
            setReserveInResult(reader.getAttrAsBoolean("reserveInResult", false));
            setReserveOnWriteOrAnaly(reader.getAttrAsBoolean("reserveOnWriteOrAnaly", true));
        }
        if (reader.isChildNode()) {
            if ("Attributes".equals(reader.getTagName())) {
                String value = reader.getElementValue();
                if (value != null) {
                    setContent(value);
                }
            } else if ("O".equals(reader.getTagName())) {
                // An "O" child holds the kept result that writeXML writes.
                setResult(com.fr.general.xml.GeneralXMLTools.readObject(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("reserveInResult", isReserveInResult())
                .attr("reserveOnWriteOrAnaly", isReserveOnWriteOrAnaly()).textNode(getContent()).end();
        // The result is written only when it is non-null and reserveInResult is set, so the "O"
        // child appears only then.
        if (getResult() != null && isReserveInResult()) {
            com.fr.general.xml.GeneralXMLTools.writeObject(writer, getResult());
        }
    }

    public BaseFormula clone() throws CloneNotSupportedException {
        return (BaseFormula) super.clone();
    }

    public boolean equals(Object o) {
        // The classes must be the same, so two subclasses with equal text are not equal; hashCode
        // also uses only the text, which keeps it consistent with this.
        return o instanceof BaseFormula && o.getClass() == getClass()
                && ComparatorUtils.equals(((BaseFormula) o).getContent(), getContent());
    }

    public int hashCode() {
        return getContent().hashCode();
    }

    public String toString() {
        return getContent();
    }
}
