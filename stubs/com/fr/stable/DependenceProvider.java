// Stand-in for the maker's stable library (com.fr.stable.DependenceProvider): written from this project's callers.
package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/** Something whose value depends on named things (data sets, parameters) that the calculator resolves. */
public interface DependenceProvider {

    String[] dependence(CalculatorProvider calculator);
}
