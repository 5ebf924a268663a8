// Stand-in for the maker's sum aggregate: adds the numbers (values that are not numbers are left out).
package com.fr.data.util.function;

import java.math.BigDecimal;

public class SumFunction extends DataFunction {

    private BigDecimal sum = BigDecimal.ZERO;

    public void addData(Object value) {
        Number n = toNumber(value);
        if (n != null) {
            sum = sum.add(new BigDecimal(n.toString()));
        }
    }

    public Object getResult() {
        return Double.valueOf(sum.doubleValue());
    }

    public void reset() {
        sum = BigDecimal.ZERO;
    }
}
