// Stand-in for the maker's stable library (com.fr.stable.query.data.DataColumn): written from this project's callers.
package com.fr.stable.query.data;

import com.fr.stable.query.data.func.SimpleColumnFunc;
import com.fr.stable.query.restriction.Restriction;

/** A result column: a source column with an aggregate, an alias, and a restriction on the rows it counts. */
public class DataColumn {

    private final String column;
    private String alias;
    private final SimpleColumnFunc func;
    private Restriction restriction;

    public DataColumn(String column, String alias, SimpleColumnFunc func) {
        this.column = column;
        this.alias = alias;
        this.func = func;
    }

    public String getColumn() {
        return column;
    }

    public String getAlias() {
        return alias == null ? column : alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public SimpleColumnFunc getFunc() {
        return func;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }
}
