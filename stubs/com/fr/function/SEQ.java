// Stand-in for the maker's function library: the SEQ() sequence function keeps its counters in
// the calculator attribute SEQMAP.
package com.fr.function;

import com.fr.stable.script.CalculatorKey;

public class SEQ {

    public static final CalculatorKey SEQMAP = CalculatorKey.createKey("SEQMAP");
}
