// Stand-in for the maker's stable library (com.fr.stable.query.QueryFactory): written from this project's callers.
package com.fr.stable.query;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;

import java.util.ArrayList;
import java.util.List;

/** Makes query conditions. */
public class QueryFactory {

    private QueryFactory() {
    }

    public static QueryCondition create() {
        return new QueryCondition() {
            private final List<Restriction> restrictions = new ArrayList<Restriction>();

            public QueryCondition addRestriction(Restriction restriction) {
                if (restriction != null) {
                    restrictions.add(restriction);
                }
                return this;
            }

            public List<Restriction> getRestrictions() {
                return new ArrayList<Restriction>(restrictions);
            }

            public boolean accept(Object row) {
                for (Restriction r : restrictions) {
                    if (!r.accept(row)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
