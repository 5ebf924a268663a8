// Stand-in for the maker's stable library (com.fr.stable.script.CRAddress): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.List;

/** A reference to a cell by its address alone (the cell's position, no location). */
public class CRAddress implements Node {

    private final ColumnRow target;

    public CRAddress(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTarget() {
        return target;
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
    }

    public void trav4HuntSIL(List list) {
    }

    public void trav4HuntBIL(List list) {
    }

    public String toString() {
        return "&" + target;
    }
}
