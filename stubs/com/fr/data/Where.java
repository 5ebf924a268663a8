// Stand-in for the maker's submit where clause: the key columns of a row, with their values
// bound as parameters.
package com.fr.data;

import com.fr.stable.Primitive;

public class Where extends com.fr.data.core.db.dml.Where {

    /**
     * True when the where has conditions and none of them has an empty value, so it picks
     * existing rows by their keys.
     */
    public static boolean validateWithoutEmptyCondition(Where where) {
        if (where == null || where.getColumnCount() == 0) {
            return false;
        }
        for (int i = 0; i < where.getColumnCount(); i++) {
            Object value = where.getColumnValue(i);
            if (value == null || value == Primitive.NULL || value.toString().length() == 0) {
                return false;
            }
        }
        return true;
    }
}
