// Stand-in for the maker's comparison: an operator and a value that other values are tested against.
package com.fr.data.core;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class Compare implements XMLable {

    public static final String XML_TAG = "Compare";

    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;
    public static final int BEGINS_WITH = 6;
    public static final int NOT_BEGIN_WITH = 7;
    public static final int ENDS_WITH = 8;
    public static final int NOT_END_WITH = 9;
    public static final int CONTAINS = 10;
    public static final int NOT_CONTAIN = 11;
    public static final int IS_NULL = 12;
    public static final int IS_NOT_NULL = 13;

    private int op = EQUALS;
    private Object value;

    public Compare() {
    }

    public Compare(int op, Object value) {
        this.op = op;
        this.value = value;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Tests obj against the value as it stands.
     */
    public boolean eval(Object obj) {
        return test(op, obj, value);
    }

    /**
     * Tests obj against the value; a formula value is evaluated with the calculator first.
     */
    public boolean eval(Object obj, Calculator calculator) {
        Object right = value;
        if (right instanceof FormulaProvider && calculator != null) {
            try {
                right = ((FormulaProvider) right).evalValue(calculator);
            } catch (Exception e) {
                return false;
            }
        }
        return test(op, obj, right);
    }

    static boolean test(int op, Object left, Object right) {
        switch (op) {
            case EQUALS:
                return compare(left, right) == 0;
            case NOT_EQUAL:
                return compare(left, right) != 0;
            case GREATER:
                return isComparable(left, right) && compare(left, right) > 0;
            case GREATER_OR_EQUAL:
                return isComparable(left, right) && compare(left, right) >= 0;
            case LESS:
                return isComparable(left, right) && compare(left, right) < 0;
            case LESS_OR_EQUAL:
                return isComparable(left, right) && compare(left, right) <= 0;
            case BEGINS_WITH:
                return text(left).startsWith(text(right));
            case NOT_BEGIN_WITH:
                return !text(left).startsWith(text(right));
            case ENDS_WITH:
                return text(left).endsWith(text(right));
            case NOT_END_WITH:
                return !text(left).endsWith(text(right));
            case CONTAINS:
                return text(left).contains(text(right));
            case NOT_CONTAIN:
                return !text(left).contains(text(right));
            case IS_NULL:
                return text(left).length() == 0;
            case IS_NOT_NULL:
                return text(left).length() > 0;
            default:
                return false;
        }
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    private static boolean isComparable(Object left, Object right) {
        return left != null && right != null && text(left).length() > 0 && text(right).length() > 0;
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            try {
                return new BigDecimal(o.toString());
            } catch (NumberFormatException e) {
                return BigDecimal.valueOf(((Number) o).doubleValue());
            }
        }
        if (o instanceof String) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Numbers (and numeric text) compare by value, dates by time, the rest by their text;
     * null and "" are equal and less than anything else.
     */
    static int compare(Object left, Object right) {
        String lt = text(left);
        String rt = text(right);
        if (lt.length() == 0 || rt.length() == 0) {
            return Integer.compare(lt.length() == 0 ? 0 : 1, rt.length() == 0 ? 0 : 1);
        }
        BigDecimal ln = number(left);
        BigDecimal rn = number(right);
        if (ln != null && rn != null) {
            return ln.compareTo(rn);
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return lt.equalsIgnoreCase(rt) ? 0 : lt.compareTo(rt);
        }
        return lt.compareTo(rt);
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("op", op);
        jo.put("value", value instanceof FormulaProvider ? ((FormulaProvider) value).getContent() : value);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("op")) {
            this.op = jo.getInt("op");
        }
        if (jo.has("value")) {
            this.value = jo.get("value");
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.op = reader.getAttrAsInt("op", EQUALS);
        } else if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            this.value = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("op", op);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Compare && ((Compare) o).op == op && Objects.equals(((Compare) o).value, value);
    }

    public int hashCode() {
        return Objects.hash(op, value);
    }

    public String toString() {
        return op + " " + value;
    }
}
