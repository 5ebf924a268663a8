// Stand-in for the maker's stable library (com.fr.stable.db.constant.IntegerType): written from this project's callers.
package com.fr.stable.db.constant;

/** An enum stored as an integer. */
public interface IntegerType {

    int toInteger();
}
