// Stand-in for the maker's data library: an insert or delete of rows or columns in a template.
// A subclass says how one cell address moves; formulas and objects are rewritten through it.
package com.fr.general.data;

import com.fr.stable.ColumnRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MOD_COLUMN_ROW {

    private static final String CELL = "(?<![A-Za-z0-9_$])\\$?([A-Za-z]{1,3})\\$?(\\d+)";

    /** Text in double quotes, else a cell or range (A1, A1:B2) with an optional sheet before it (Sheet1!A1, 'Sheet 1'!A1). */
    private static final Pattern RANGE = Pattern.compile("(\"[^\"]*\")|(?:('[^']*'|[^\\s\"'!(),:;+\\-*/%^&=<>{}\\[\\]]+)!)?"
            + CELL + "(?::" + CELL + ")?(?![A-Za-z0-9_(])");

    /**
     * How one cell range of a formula is written after a change, its sheet included (the sheet as
     * written, quotes and all, or null when none is named); null keeps its text.
     */
    public interface RangeRewriter {
        String rewrite(String sheet, ColumnRow from, ColumnRow to);
    }

    /** True when the operation cancels itself and nothing is to be changed. */
    public abstract boolean intercept();

    /** Moves the row heights and column widths. */
    public abstract void mod_cwidth_rheight();

    /** Where the cell is after the operation. */
    public abstract ColumnRow mod_columnrow(ColumnRow columnRow);

    /** The formula text with each cell address moved (text in quotes is left alone). */
    public String mod_fm_statement(String statement) {
        return rewriteRanges(statement, new RangeRewriter() {
            public String rewrite(String sheet, ColumnRow from, ColumnRow to) {
                ColumnRow movedFrom = mod_columnrow(from);
                ColumnRow movedTo = to == null ? null : mod_columnrow(to);
                if (movedFrom == null || (to != null && movedTo == null)) {
                    return null;
                }
                String text = to == null ? movedFrom.toString() : movedFrom + ":" + movedTo;
                return sheet == null ? text : sheet + "!" + text;
            }
        });
    }

    /**
     * The formula text with each cell range (with its sheet, when one is named) written anew by
     * the rewriter; text in double quotes is left alone.
     */
    public static String rewriteRanges(String statement, RangeRewriter rewriter) {
        if (statement == null) {
            return null;
        }
        Matcher m = RANGE.matcher(statement);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String text = null;
            if (m.group(1) == null) {
                ColumnRow from = ColumnRow.valueOf(m.group(3).toUpperCase() + m.group(4));
                ColumnRow to = m.group(5) == null ? null : ColumnRow.valueOf(m.group(5).toUpperCase() + m.group(6));
                text = rewriter.rewrite(m.group(2), from, to);
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(text == null ? m.group() : text));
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
