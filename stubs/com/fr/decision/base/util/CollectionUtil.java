// Stand-in for the decision platform's collection helper: maps a list item by item.
package com.fr.decision.base.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

    public interface MapIteratee<T, R> {
        R convert(T item) throws Exception;
    }

    private CollectionUtil() {
    }

    public static <T, R> List<R> map(List<T> list, MapIteratee<T, R> iteratee) throws Exception {
        List<R> result = new ArrayList<R>();
        if (list != null) {
            for (T item : list) {
                result.add(iteratee.convert(item));
            }
        }
        return result;
    }
}
