// Stand-in for the maker's average aggregate: the mean of the numbers added.
package com.fr.data.util.function;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageFunction extends DataFunction {

    private BigDecimal sum = BigDecimal.ZERO;
    private int count;

    public void addData(Object value) {
        Number n = toNumber(value);
        if (n != null) {
            sum = sum.add(new BigDecimal(n.toString()));
            count++;
        }
    }

    public Object getResult() {
        if (count == 0) {
            return Double.valueOf(0);
        }
        return Double.valueOf(sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64).doubleValue());
    }

    public void reset() {
        sum = BigDecimal.ZERO;
        count = 0;
    }
}
