// Stand-in for the maker's stable library (com.fr.stable.script.ColumnRowHunter): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/** Collects the cell addresses a formula refers to. */
public class ColumnRowHunter implements TinyHunter {

    private final List<ColumnRow> booty = new ArrayList<ColumnRow>();

    public void hunt(Node node) {
        if (node instanceof ColumnRowLiteral) {
            ColumnRow cr = ((ColumnRowLiteral) node).getTargetColumnRow();
            if (cr != null && !booty.contains(cr)) {
                booty.add(cr);
            }
        }
    }

    public ColumnRow[] getColumnRowBooty() {
        return booty.toArray(new ColumnRow[booty.size()]);
    }
}
