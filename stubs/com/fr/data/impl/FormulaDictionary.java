// Stand-in for the maker's formula dictionary: one formula produces the actual values, another
// (with $$$ as each value) gives the shown value.
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulaDictionary implements Dictionary {

    public static final String VALUE_NAME = "$$$";

    private static final Pattern PARAMETER = Pattern.compile("\\$([\\p{L}_][\\p{L}\\p{N}_]*)");

    private String produceFormula;
    private String excuteFormula;

    private transient List<MV> cached;

    public FormulaDictionary() {
    }

    public FormulaDictionary(String produceFormula, String excuteFormula) {
        this.produceFormula = produceFormula;
        this.excuteFormula = excuteFormula;
    }

    public String getProduceFormula() {
        return produceFormula;
    }

    public void setProduceFormula(String produceFormula) {
        this.produceFormula = produceFormula;
    }

    public String getExcuteFormula() {
        return excuteFormula;
    }

    public void setExcuteFormula(String excuteFormula) {
        this.excuteFormula = excuteFormula;
    }

    private static String body(String formula) {
        String f = formula.trim();
        return f.startsWith("=") ? f.substring(1) : f;
    }

    static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof FArray) {
            FArray a = (FArray) value;
            for (int i = 0; i < a.length(); i++) {
                list.add(a.elementAt(i));
            }
        } else if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                list.add(o);
            }
        } else if (value instanceof Collection) {
            list.addAll((Collection) value);
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    private Object view(Object model, Calculator calculator) {
        if (excuteFormula == null || excuteFormula.trim().length() == 0) {
            return model;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(VALUE_NAME, model);
        SingleRowNameSpace ns = new SingleRowNameSpace(null, -1, map);
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(body(excuteFormula));
        } catch (Exception e) {
            return model;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public Iterator<MV> entrys(Calculator calculator) {
        if (cached == null) {
            List<MV> list = new ArrayList<MV>();
            if (produceFormula != null && produceFormula.trim().length() > 0) {
                Object produced;
                try {
                    produced = calculator.evalValue(body(produceFormula));
                } catch (Exception e) {
                    produced = null;
                }
                for (Object model : toList(produced)) {
                    list.add(new MV(model, view(model, calculator)));
                }
            }
            cached = list;
        }
        return cached.iterator();
    }

    public Object get(Object key, Calculator calculator) {
        return view(key, calculator);
    }

    public void reset() {
        cached = null;
    }

    /**
     * The parameters ($name, given without "$") both formulas refer to; text in quotes is left out.
     */
    public String[] dependence(CalculatorProvider calculator) {
        return parameterNames(produceFormula, excuteFormula);
    }

    static String[] parameterNames(String... formulas) {
        Set<String> names = new LinkedHashSet<String>();
        for (String formula : formulas) {
            if (formula == null) {
                continue;
            }
            Matcher m = PARAMETER.matcher(formula.replaceAll("\"([^\"\\\\]|\\\\.)*\"", "\"\""));
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        return names.toArray(new String[0]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("FormulaDict".equals(tag)) {
                this.produceFormula = reader.getElementValue();
            } else if ("EFDT".equals(tag)) {
                this.excuteFormula = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (produceFormula != null) {
            writer.startTAG("FormulaDict").textNode(produceFormula).end();
        }
        if (excuteFormula != null) {
            writer.startTAG("EFDT").textNode(excuteFormula).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaDictionary d = (FormulaDictionary) super.clone();
        d.cached = null;
        return d;
    }

    public boolean equals(Object o) {
        return o instanceof FormulaDictionary && Objects.equals(produceFormula, ((FormulaDictionary) o).produceFormula)
                && Objects.equals(excuteFormula, ((FormulaDictionary) o).excuteFormula);
    }

    public int hashCode() {
        return Objects.hash(produceFormula, excuteFormula);
    }
}
