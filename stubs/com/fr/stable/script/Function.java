// Stand-in for the maker's stable library (com.fr.stable.script.Function): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/** A formula function. */
public interface Function {

    /** Function types. */
    String ARRAY = "ARRAY";
    String DATETIME = "DATETIME";
    String LOGIC = "LOGIC";
    String MATH = "MATH";
    String TEXT = "TEXT";
    String REPORT = "REPORT";
    String OTHER = "OTHER";
    /** Hierarchy / aggregation functions that walk cell trees. */
    String HA = "HA";

    Object run(Object[] args) throws UtilEvalError;

    String getType();
}
