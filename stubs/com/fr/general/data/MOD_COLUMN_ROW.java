// Stand-in for the maker's data library: an insert or delete of rows or columns in a template.
// A subclass says how one cell address moves; formulas and objects are rewritten through it.
package com.fr.general.data;

import com.fr.stable.ColumnRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MOD_COLUMN_ROW {

    private static final Pattern CELL = Pattern.compile("(\"[^\"]*\")|(?<![A-Za-z0-9_$])\\$?([A-Za-z]{1,3})\\$?(\\d+)(?![A-Za-z0-9_(])");

    /** True when the operation cancels itself and nothing is to be changed. */
    public abstract boolean intercept();

    /** Moves the row heights and column widths. */
    public abstract void mod_cwidth_rheight();

    /** Where the cell is after the operation. */
    public abstract ColumnRow mod_columnrow(ColumnRow columnRow);

    /** The formula text with each cell address moved (text in quotes is left alone). */
    public String mod_fm_statement(String statement) {
        if (statement == null) {
            return null;
        }
        Matcher m = CELL.matcher(statement);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            if (m.group(1) != null) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1)));
                continue;
            }
            ColumnRow moved = mod_columnrow(ColumnRow.valueOf(m.group(2).toUpperCase() + m.group(3)));
            m.appendReplacement(sb, Matcher.quoteReplacement(moved == null ? m.group() : moved.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A cell address or a formula moved; other objects are returned as they are. */
    public Object mod_object(Object value) {
        if (value instanceof ColumnRow) {
            return mod_columnrow((ColumnRow) value);
        }
        if (value instanceof com.fr.stable.AbstractFormulaProvider) {
            com.fr.stable.AbstractFormulaProvider f = (com.fr.stable.AbstractFormulaProvider) value;
            f.setContent(mod_fm_statement(f.getContent()));
        }
        return value;
    }
}
