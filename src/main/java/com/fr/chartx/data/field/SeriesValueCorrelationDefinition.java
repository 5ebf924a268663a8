/*
 * Pairs series with values for a chart and reduces both of its forms to one series field and one
 * value field. Before execution, addKeyFields and addAllFields hand the stored fields to the
 * caller. After the values are filled, normalizeFields builds the result pair, which
 * addResultKeyFields and addResultAllFields then hand out. The definition-level filter is shared
 * with every series field it touches, and the result is run-time state that clone drops.
 */
package com.fr.chartx.data.field;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The series and values of a chart: either one series column with one value column
 * (series names come from the data), or, with custom field values, several value fields each
 * naming its own series. After execution, normalizeFields turns both forms into one result
 * pair: a series field and a value field, one entry per data point.
 */
public class SeriesValueCorrelationDefinition implements XMLReadable, XMLWriter, Cloneable {

    public static final String XML_TAG = "SeriesValueCorrelationDefinition";

    private List<SeriesValueField> seriesValueFieldList = new ArrayList<SeriesValueField>();
    /**
     * When true, series columns are not fetched at all, and each value field's values are labelled
     * with its own series name.
     */
    private boolean customFieldValue = false;
    /**
     * One filter for the whole series dimension; it is set on the series fields themselves as the
     * same object, not as a copy.
     */
    private DataFilterProperties filterProperties = new DataFilterProperties();

    /**
     * Set by normalizeFields and not saved; it is either the one stored pair or a new pair of
     * fields named series and value.
     */
    private transient SeriesValueField resultSeriesValue;

    public List<SeriesValueField> getSeriesValueFieldList() {
        return seriesValueFieldList;
    }

    public void setSeriesValueFieldList(List<SeriesValueField> seriesValueFieldList) {
        this.seriesValueFieldList = seriesValueFieldList;
    }

    public boolean isCustomFieldValue() {
        return customFieldValue;
    }

    public void setCustomFieldValue(boolean customFieldValue) {
        this.customFieldValue = customFieldValue;
    }

    public DataFilterProperties getFilterProperties() {
        return filterProperties;
    }

    public void setFilterProperties(DataFilterProperties filterProperties) {
        this.filterProperties = filterProperties == null ? new DataFilterProperties() : filterProperties;
    }

    /**
     * @return the normalized series / value pair (null before normalizeFields)
     */
    public SeriesValueField getResultSeriesValue() {
        return resultSeriesValue;
    }

    private boolean single() {
        // Only the plain form with exactly one pair needs no reshaping; an empty list or several
        // pairs go the custom way.
        return !customFieldValue && seriesValueFieldList.size() == 1;
    }

    /**
     * Adds the dimension fields before normalizing: the series column (not with custom values).
     */
    public void addKeyFields(List<ColumnField> fields) {
        if (!customFieldValue) {
            for (SeriesValueField field : seriesValueFieldList) {
                if (field.getSeries() != null) {
                    // The series is a dimension, so it carries the shared filter before the caller
                    // uses it.
                    field.getSeries().setFilterProperties(filterProperties);
                    fields.add(field.getSeries());
                }
            }
        }
    }

    /**
     * Adds every field before normalizing: series columns (not with custom values) and values.
     */
    public void addAllFields(List<ColumnField> fields) {
        for (SeriesValueField field : seriesValueFieldList) {
            // With custom values only the value fields are fetched.
            if (!customFieldValue && field.getSeries() != null) {
                fields.add(field.getSeries());
            }
            if (field.getValue() != null) {
                fields.add(field.getValue());
            }
        }
    }

    public void addResultKeyFields(List<ColumnField> fields) {
        // Both result methods add nothing until normalizeFields has run.
        if (resultSeriesValue != null && resultSeriesValue.getSeries() != null) {
            fields.add(resultSeriesValue.getSeries());
        }
    }

    public void addResultAllFields(List<ColumnField> fields) {
        if (resultSeriesValue != null) {
            if (resultSeriesValue.getSeries() != null) {
                fields.add(resultSeriesValue.getSeries());
            }
            if (resultSeriesValue.getValue() != null) {
                fields.add(resultSeriesValue.getValue());
            }
        }
    }

    /**
     * Builds the result pair. One series column with one value column is its own result. With
     * custom values every data row is repeated once per value field, the series being that value
     * field's series name; the given key (category) fields are repeated alongside.
     */
    public void normalizeFields(List<ColumnField> keyFields) {
        // In the plain form the stored pair becomes the result itself, so its series keeps the
        // filter and its values as they were filled.
        if (single()) {
            SeriesValueField only = seriesValueFieldList.get(0);
            resultSeriesValue = only;
            if (only.getSeries() != null) {
                only.getSeries().setFilterProperties(filterProperties);
            }
            return;
        }
        ColumnField series = new ColumnField("series");
        series.setFilterProperties(filterProperties);
        ColumnField value = new ColumnField("value");
        List<List<Object>> keyValues = new ArrayList<List<Object>>();
        for (int k = 0; k < keyFields.size(); k++) {
            keyValues.add(new ArrayList<Object>());
        }
        // The row count is the length of the longest value list; shorter value lists are padded
        // with null, as are key fields shorter than this.
        int rows = 0;
        for (SeriesValueField field : seriesValueFieldList) {
            if (field.getValue() != null) {
                rows = Math.max(rows, field.getValue().getValues().size());
            }
        }
        for (SeriesValueField field : seriesValueFieldList) {
            if (field.getValue() == null) {
                continue;
            }
            // The series label is the name of the value field's series field if it has one,
            // otherwise the value field's own name.
            Object seriesName = field.getSeries() == null ? field.getValue().getFieldName() : field.getSeries().getFieldName();
            List<Object> values = field.getValue().getValues();
            // Worked example: value fields A with [1, 2] and B with [3], and one category key with
            // [x, y]. rows is 2, and the result is series [A, A, B, B], value [1, 2, 3, null] and
            // category [x, y, x, y].
            for (int row = 0; row < rows; row++) {
                series.getValues().add(seriesName);
                value.getValues().add(row < values.size() ? values.get(row) : null);
                for (int k = 0; k < keyFields.size(); k++) {
                    List<Object> kv = keyFields.get(k).getValues();
                    keyValues.get(k).add(row < kv.size() ? kv.get(row) : null);
                }
            }
        }
        // Only now are the key fields' values replaced, so the loop above read the original rows
        // for every value field and the keys line up with the result rows.
        for (int k = 0; k < keyFields.size(); k++) {
            keyFields.get(k).setValues(keyValues.get(k));
        }
        SeriesValueField result = new SeriesValueField();
        result.setSeries(series);
        result.setValue(value);
        resultSeriesValue = result;
    }

    public void dealFormula(FormulaProcessor processor) {
        for (SeriesValueField field : seriesValueFieldList) {
            field.dealFormula(processor);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            customFieldValue = reader.getAttrAsBoolean("customFieldValue", false);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (SeriesValueField.XML_TAG.equals(tagName)) {
                // Each SeriesValueField child is appended in document order.
                seriesValueFieldList.add((SeriesValueField) reader.readXMLObject(new SeriesValueField()));
            } else if (DataFilterProperties.XML_TAG.equals(tagName)) {
                filterProperties = (DataFilterProperties) reader.readXMLObject(new DataFilterProperties());
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The flag is written as an attribute of the element, matching readXML's isAttr branch.
        writer.startTAG(XML_TAG).attr("customFieldValue", customFieldValue);
        for (SeriesValueField field : seriesValueFieldList) {
            field.writeXML(writer);
        }
        if (filterProperties != null) {
            filterProperties.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public SeriesValueCorrelationDefinition clone() throws CloneNotSupportedException {
        SeriesValueCorrelationDefinition cloned = (SeriesValueCorrelationDefinition) super.clone();
        List<SeriesValueField> list = new ArrayList<SeriesValueField>();
        for (SeriesValueField field : seriesValueFieldList) {
            list.add(field.clone());
        }
        cloned.seriesValueFieldList = list;
        if (filterProperties != null) {
            cloned.filterProperties = filterProperties.clone();
        }
        // super.clone would otherwise share the result pair; the clone must be normalized again
        // before its results are used.
        cloned.resultSeriesValue = null;
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // The result pair is run-time state and takes no part in equality; hashCode likewise uses
        // only the list and the flag.
        return obj instanceof SeriesValueCorrelationDefinition
                && ((SeriesValueCorrelationDefinition) obj).customFieldValue == customFieldValue
                && ComparatorUtils.equals(((SeriesValueCorrelationDefinition) obj).seriesValueFieldList, seriesValueFieldList)
                && ComparatorUtils.equals(((SeriesValueCorrelationDefinition) obj).filterProperties, filterProperties);
    }

    @Override
    public int hashCode() {
        return seriesValueFieldList.hashCode() + (customFieldValue ? 1 : 0);
    }
}
