// Stand-in for the maker's stable library (com.fr.stable.script.CalculatorUtils): written from this project's callers.
package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.stable.ColumnRow;

import java.util.LinkedHashSet;
import java.util.Set;

/** Facts about formula text that need no calculation. */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * The cells a formula refers to (A1, $B$2, the ends of A1:C3), outside string literals, in
     * order of appearance.
     */
    public static ColumnRow[] relatedColumnRowArray(String formula) throws ANTLRException {
        Set<ColumnRow> set = new LinkedHashSet<ColumnRow>();
        if (formula == null) {
            return new ColumnRow[0];
        }
        String s = formula.startsWith("=") ? formula.substring(1) : formula;
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                int end = s.indexOf(c, i + 1);
                if (end < 0) {
                    throw new ANTLRException("unclosed string in formula: " + formula);
                }
                i = end + 1;
                continue;
            }
            if (Character.isLetter(c) || c == '$' || c == '_') {
                int start = i;
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '$' || s.charAt(i) == '_')) {
                    i++;
                }
                String word = s.substring(start, i);
                boolean call = i < n && s.charAt(i) == '(';
                if (!call && word.matches("\\$?[A-Za-z]{1,3}\\$?[0-9]+")) {
                    ColumnRow cr = ColumnRow.valueOf(word);
                    if (ColumnRow.validate(cr)) {
                        set.add(cr);
                    }
                }
                continue;
            }
            i++;
        }
        return set.toArray(new ColumnRow[set.size()]);
    }
}
