// Stand-in for the maker's stable library (com.fr.stable.Mapper): written from this project's callers.
package com.fr.stable;

import java.util.List;

/** Maps the i-th element of a list to a value. */
public interface Mapper {

    Object map(int index, Object element, List list);
}
