// Stand-in for the maker's field/column value mapper: turns a column value into a field value and back.
package com.fr.data.dao;

public interface FCValueMapper<V, F> {

    F value2Field(V value);

    V field2Value(F field);
}
