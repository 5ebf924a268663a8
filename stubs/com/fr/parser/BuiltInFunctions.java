// Stand-in for the maker's function library: the few functions a formula can use when no name
// space offers one (IF, AND, OR, NOT, SUM, MAX, MIN, COUNT, LEN), and value conversions.
package com.fr.parser;

import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.stable.UtilEvalError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class BuiltInFunctions {

    private BuiltInFunctions() {
    }

    static Object run(String name, Object[] args) throws UtilEvalError {
        switch (name.toUpperCase()) {
            case "IF":
                if (args.length < 2) {
                    throw new UtilEvalError("IF needs a condition and a value");
                }
                return toBoolean(args[0]) ? args[1] : (args.length > 2 ? args[2] : Boolean.FALSE);
            case "AND":
                for (Object a : flatten(args)) {
                    if (!toBoolean(a)) {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            case "OR":
                for (Object a : flatten(args)) {
                    if (toBoolean(a)) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            case "NOT":
                return args.length > 0 && !toBoolean(args[0]);
            case "SUM": {
                BigDecimal sum = BigDecimal.ZERO;
                for (Object a : flatten(args)) {
                    BigDecimal d = toNumberOrNull(a);
                    if (d != null) {
                        sum = sum.add(d);
                    }
                }
                return simplify(sum);
            }
            case "MAX":
            case "MIN": {
                BigDecimal best = null;
                for (Object a : flatten(args)) {
                    BigDecimal d = toNumberOrNull(a);
                    if (d != null && (best == null || (name.equalsIgnoreCase("MAX") ? d.compareTo(best) > 0 : d.compareTo(best) < 0))) {
                        best = d;
                    }
                }
                return best == null ? 0 : simplify(best);
            }
            case "COUNT": {
                int count = 0;
                for (Object a : flatten(args)) {
                    if (a != null && !"".equals(a)) {
                        count++;
                    }
                }
                return count;
            }
            case "LEN":
                return args.length == 0 ? 0 : GeneralUtils.objectToString(args[0]).length();
            default:
                throw new UtilEvalError("Unknown function " + name);
        }
    }

    static List<Object> flatten(Object[] args) {
        List<Object> list = new ArrayList<>();
        for (Object a : args) {
            if (a instanceof FArray) {
                for (Object o : (FArray<?>) a) {
                    list.add(o);
                }
            } else if (a instanceof Collection) {
                list.addAll((Collection<?>) a);
            } else if (a instanceof Object[]) {
                list.addAll(flatten((Object[]) a));
            } else {
                list.add(a);
            }
        }
        return list;
    }

    static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String) {
            return "true".equalsIgnoreCase(((String) v).trim());
        }
        return v != null;
    }

    static boolean isNumeric(Object v) {
        return toNumberOrNull(v) != null;
    }

    static BigDecimal toNumberOrNull(Object v) {
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? null : new BigDecimal(Double.toString(d));
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static BigDecimal toNumber(Object v) throws UtilEvalError {
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        BigDecimal d = toNumberOrNull(v);
        if (d == null) {
            throw new UtilEvalError("#VALUE! " + v + " is not a number");
        }
        return d;
    }

    /** An integral result as Integer or Long, any other as Double. */
    static Object simplify(BigDecimal d) {
        BigDecimal s = d.stripTrailingZeros();
        if (s.scale() <= 0) {
            try {
                long l = s.longValueExact();
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                }
                return l;
            } catch (ArithmeticException ignore) {
                // too big for a long
            }
        }
        return d.doubleValue();
    }
}
