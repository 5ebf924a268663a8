// Stand-in for the maker's function library: the SORT() function keeps its state in the
// calculator attribute SORT_KEY.
package com.fr.function;

import com.fr.stable.script.CalculatorKey;

public class SORT {

    public static final CalculatorKey SORT_KEY = CalculatorKey.createKey("SORT_KEY");
}
