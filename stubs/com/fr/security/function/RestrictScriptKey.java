// Stand-in for the maker's security library: the calculator attribute that marks formulas sent
// from a browser, which may not run scripts.
package com.fr.security.function;

import com.fr.stable.script.CalculatorKey;

public class RestrictScriptKey {

    public static final CalculatorKey KEY = CalculatorKey.createKey("RestrictScript");
}
