// Stand-in for the maker's verify job keys.
package com.fr.data;

import com.fr.stable.script.CalculatorKey;

public class VerifyJob {

    /**
     * Calculator attribute: the names of the cells that a verify formula refers to.
     */
    public static final CalculatorKey CR_NAME_TAG = CalculatorKey.createKey("$VERIFY_CR_NAMES");

    private VerifyJob() {
    }
}
