/*
 * Holds a widget's configured value (a plain object, a formula, a data binding or a table config)
 * and turns it into a result for a given calculator. executeResult chooses between a parameter
 * named "$" plus the widget name, the configured value, and data-source lookups. Every return
 * passes through setAttrResult, which stores the result and raises the calculated flag. mixinJSON
 * writes that stored result once and lowers the flag; otherwise it falls back to the raw or
 * formula-evaluated value. readXML recognises the tags "O", "tableDataConfig" and "databinding".
 */
package com.fr.form.ui;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.api.DataModelAssist;
import com.fr.form.FormUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.data.DataTableConfig;
import com.fr.form.ui.concept.data.ValueInitializer;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.JSONReportUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WidgetValue implements ValueInitializer {

	private static final long serialVersionUID = -2725281684697677231L;
    public static final String XML_TAG = "widgetValue";

	private Object value;
    /**
     * Set by setAttrResult and consumed by the next mixinJSON, which resets it to false.
     */
    private boolean calculated;
    /**
     * Never null once set, because setAttrResult stores a null result as the empty string.
     */
    private Object calculatedValue;

    public WidgetValue() {
    }

    public WidgetValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void setValue(Object value) {
         this.value = value;
    }

    @Override
    public String[] dependence(CalculatorProvider cal) {
        return FormUtils.getDependence(value, cal);
    }

    @Override
    public void writeXML(XMLPrintWriter xmlPrintWriter) {
        xmlPrintWriter.startTAG(XML_TAG);
        // A data binding is written as its toString text in a databinding element, which readXML
        // turns back through String2DataBinding.
        if (value instanceof DataBinding) {
            xmlPrintWriter.startTAG("databinding").textNode(getValue().toString()).end();
        } else if (value instanceof DataTableConfig) {
            GeneralXMLTools.writeXMLable(xmlPrintWriter, (DataTableConfig) value, "tableDataConfig");
            ((DataTableConfig) value).writeXML(xmlPrintWriter);
        } else {
            GeneralXMLTools.writeObject(xmlPrintWriter, value);
        }
        xmlPrintWriter.end();
    }

    @Override
    public void readXML(XMLableReader xmlableReader) {
        // Only child elements matter; an unrecognised tag leaves value unchanged.
        if (xmlableReader.isChildNode()) {
            String tagName = xmlableReader.getTagName();

            if ("O".equals(tagName)) {
                value = GeneralXMLTools.readObject(xmlableReader);
            } else if (ComparatorUtils.equals("tableDataConfig", tagName)) {
                value = new DataTableConfig();
                xmlableReader.readXMLObject((XMLReadable) value);
            } else if ("databinding".equals(tagName)) {
                value = DataBinding.String2DataBinding(xmlableReader.getElementValue());
            }
        }
    }

    @Override
    public void mixinJSON(Repository repo, CalculatorProvider cal, JSONObject jo) {
        // A result from executeResult is used only once. Lowering the flag here sends a second
        // call without a new executeResult to the else branch. Numbers go through dealWithNumber
        // in both branches.
        if (calculated) {
            calculated = false;
            if (calculatedValue instanceof Number) {
                jo.put("value", JSONReportUtils.dealWithNumber((Number)calculatedValue));
            } else {
                jo.put("value", calculatedValue);
            }
            String[] dependence = dependence(cal);
            // The dependence names go under both keys only when there is at least one.
            if (!ArrayUtils.isEmpty(dependence)) {
                jo.put("valueDependence", dependence);
                jo.put("widgetExeDependence", dependence);
            }
        }else{
            Object v = this.value;
            // Formula content is evaluated through text2Config; if evaluation fails, the content
            // text itself is used.
            if(this.value instanceof BaseFormula){
                v = WidgetValueUtils.text2Config(((BaseFormula) this.value).getContent(), cal);
            }
            if (v instanceof Number) {
                jo.put("value", JSONReportUtils.dealWithNumber((Number)v));
            } else if (this.value != null){
                jo.put("value", v);
            }
        }

        // Independent of the branch above, a binding also adds its toString text, parsed as JSON,
        // under "Databinding".
        if (this.value instanceof DataBinding) {
            jo.put("Databinding", new JSONObject(getValue().toString()));
        }

    }

    @Override
    public Object executeResult(CalculatorProvider cal) {
        Object value = null;
        Object parameterValue = null;
        Calculator calculator = (Calculator) cal.asInstance();
        // The widget name from the calculator's attributes forms the parameter name; for example,
        // widget "city" is looked up as "$city".
        String widgetName = (String) cal.getAttribute(Widget.NAME);
        try {
            Iterator spit = calculator.getNameSpaceList().iterator();
            // Each ParameterMapNameSpace is asked in turn and each answer overwrites the previous
            // one. The last such namespace in the list therefore decides, even when it returns
            // null.
            while (spit.hasNext()) {
                Object ns = spit.next();
                if (ns instanceof ParameterMapNameSpace) {
                    parameterValue = ((NameSpace) ns).getVariable("$" + widgetName, calculator);
                }
            }
            if (parameterValue instanceof DataBinding) {
                parameterValue = calculatorDataBinding((DataBinding) parameterValue, calculator);
            }
            // A non-empty parameter wins. If the parameter and the configured value are both null
            // or empty, the result is the calculator's evaluation of "$name". If only the
            // parameter is empty, control falls through to the configured value below.
            if (parameterValue == null || StringUtils.isEmpty(Utils.objectToString(parameterValue))) {
                if (getValue() == null || StringUtils.isEmpty(GeneralUtils.objectToString(getValue()))) {
                    return setAttrResult(calculator, calculator.eval("$" + widgetName));
                }
            } else {
                // String parameters go through textToString before use.
                return setAttrResult(calculator, parameterValue instanceof String ? BaseUtils.textToString((String) parameterValue) : parameterValue);
            }

            // The configured value is resolved by kind. Bindings read from their data source,
            // table configs build their own result, strings go through textToString, and anything
            // else is used as is.
            if (this.value instanceof DataBinding) {
                value = calculatorDataBinding((DataBinding) this.value, calculator);
            } else if (this.value instanceof DataTableConfig) {
                value = ((DataTableConfig) this.value).createAttrResult(calculator);
            } else if (this.value instanceof String) {
                value = BaseUtils.textToString((String) this.value);
            } else {
                value = this.value;
            }
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return setAttrResult(calculator, value);
    }

    private Object setAttrResult(Calculator calculator, Object value) {
        // Formulas are evaluated here. On failure the error is logged and the formula object
        // itself becomes the result.
        if (value instanceof BaseFormula) {
            try {
                value = calculator.evalValue((BaseFormula)value);
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // The caller still gets null back, while the stored copy for mixinJSON becomes the empty
        // string.
        this.calculatedValue = value == null ? StringUtils.EMPTY : value;
        this.calculated = true;

        return value;
    }

    public void renameTableData(String oldName, String newName) {
        if (this.value instanceof DataBinding) {
            DataBinding oldBinding = (DataBinding) this.value;
            if (ComparatorUtils.equals(oldBinding.getDataSourceName(), oldName)) {
                oldBinding.setDataSourceName(newName);
            }
        } else if (this.value instanceof DataTableConfig) {
            DataTableConfig DataTableConfig = (DataTableConfig) this.value;
            if (ComparatorUtils.equals(DataTableConfig.getTableDataName(), oldName)) {
                DataTableConfig.setTableName(newName);
            }
        }
    }

    @Override
    public String getDisplayValue() {
        if (value instanceof String) {
            return BaseUtils.textToString((String) value);
        }
        return value == null ? StringUtils.EMPTY : value.toString();
    }
    
    private boolean isValueEmpty(Object value) {
        return AssistUtils.equals("", value) || value == Primitive.NULL;
    }

    private Object calculatorDataBinding(DataBinding db, Calculator calculator) {
        // An invalid binding yields null without touching the cache.
        if (!db.validate()) {
            return null;
        }
        String dsname = db.getDataSourceName();
        // Data models are cached on the calculator under CACHE_MAP, keyed by data source name.
        // setDataBindingValue therefore runs once per source name for that calculator, however
        // many bindings use it.
        Map<String, Object> valueMap = (Map<String, Object>) calculator.getAttribute(ValueInitializer.CACHE_MAP);
        if (valueMap == null) {
            valueMap = new HashMap<String, Object>();
            calculator.setAttribute(ValueInitializer.CACHE_MAP, valueMap);
        }
        if (!valueMap.containsKey(dsname)){
            setDataBindingValue(dsname, calculator, valueMap);
        }
        try {
            DataModel dm = (DataModel) valueMap.get(dsname);
            boolean isArray = calculator.getAttributeAsBoolean(ValueInitializer.RETURN_ARRAY);
            boolean isDeduplication = calculator.getAttributeAsBoolean(ValueInitializer.VALUE_REPEAT);
            try {
                int rowCount = dm.getRowCount();
                // With zero rows, or when no column matches the binding key, the method falls
                // through to return null.
                if (rowCount > 0) {
                    int columnCount = dm.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        // The first column whose trimmed name equals the binding key is used.
                        if (ComparatorUtils.equals(dm.getColumnName(i).trim(), db.getDataBindingKey())) {
                            // Without RETURN_ARRAY, or with at most one row, the cell in row 0 is
                            // returned. Otherwise all rows come back as an array, and VALUE_REPEAT
                            // selects the de-duplicated form; for example, rows a, a, b give [a,
                            // b] with it and [a, a, b] without.
                            if (!isArray || rowCount <= 1) {
                                return dm.getValueAt(0, i);
                            } else {
                                if (isDeduplication) {
                                    return deleteRepetitionElements(dm, rowCount, i);
                                } else {
                                    return getObjectValue(dm, rowCount, i);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e.getCause());
                return null;
            }
        } catch (JSONException e1) {
            return null;
        }
        return null;
    }

    private Object[] deleteRepetitionElements(DataModel dm, int length, int column) {
        List<Object> list = new ArrayList();
        for (int i = 0; i < length; i++) {
            Object obj = dm.getValueAt(i, column);
            // Empty strings and Primitive.NULL are dropped, and later duplicates are removed by
            // equals while keeping first-seen order. For example, "", x, x, y gives [x, y].
            if (!isValueEmpty(obj) && !list.contains(obj)) {
                list.add(obj);
            }
        }
        return list.toArray();
    }

    private Object[] getObjectValue(DataModel dm, int length, int column) {
        Object[] objs = new Object[length];
        for (int i = 0; i < length; i++) {
            objs[i] = dm.getValueAt(i, column);
        }
        return objs;
    }

    private void setDataBindingValue(String dsname, Calculator calculator, Map<String, Object> valueMap) {
            DataModel dm = DataModelAssist.executeLiveDataModel(calculator, dsname);
            // A missing model is cached as EMPTY_DATAMODEL, so later lookups for the same name
            // under this calculator do not call executeLiveDataModel again.
            if (dm == null) {
                dm = DataModel.EMPTY_DATAMODEL;
            }
            valueMap.put(dsname, dm);
    }

    public String toString() {
        return value == null ? StringUtils.EMPTY : value.toString();
    }

    public boolean equals(Object obj) {
        // Equality looks only at value; the calculated flag and stored result are ignored.
        return obj instanceof WidgetValue && ComparatorUtils.equals(this.value, ((WidgetValue) obj).value);
    }

    public Object clone() throws CloneNotSupportedException {
        WidgetValue widgetValue = (WidgetValue)super.clone();

        // Only FCloneable values are copied. Any other value object is shared between original and
        // clone, and the calculated state is copied as is by super.clone.
        if (this.value instanceof FCloneable) {
            widgetValue.value = ((FCloneable)this.value).clone();
        }

        return widgetValue;
    }

}
