// Stand-in for the maker's data library: how a highlight's formula value is turned into the cell
// value (as text, or as the evaluated value).
package com.fr.general.data;

public enum EvalFormulaAction {
    EVAL_STRING, EVAL_VALUE
}
