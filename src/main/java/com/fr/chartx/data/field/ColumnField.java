/*
 * A single chart data field. Its name or formula, optional data function and filter are saved to
 * XML and compared in equals, while its uuid and values exist only at run time. Execution code
 * fills the values list in place, and results look fields up by uuid.
 */
package com.fr.chartx.data.field;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One field of a chart's data: a column name (or, for cell data, a formula), an optional
 * aggregation function and filter, and after execution its values, one per data row.
 */
public class ColumnField implements XMLReadable, XMLWriter, Cloneable {

    public static final String XML_TAG = "ColumnField";

    private String fieldName;
    private DataFunction dataFunction;
    private DataFilterProperties filterProperties = new DataFilterProperties();
    /**
     * This is random per instance and not saved, so a field read from XML gets a new id; clone
     * copies it, so a clone answers to the same id.
     */
    private transient String uuid = UUID.randomUUID().toString();
    /**
     * Filled during execution, one entry per data row; setValues swaps null for an empty list
     * instead of storing it.
     */
    private transient List<Object> values = new ArrayList<Object>();

    public ColumnField() {
    }

    public ColumnField(String fieldName) {
        this.fieldName = fieldName;
    }

    public ColumnField(String fieldName, DataFunction dataFunction) {
        this.fieldName = fieldName;
        this.dataFunction = dataFunction;
    }

    /**
     * @return the id of this field, the key of its values in results
     */
    public String uuid() {
        return uuid;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public DataFunction getDataFunction() {
        return dataFunction;
    }

    public void setDataFunction(DataFunction dataFunction) {
        this.dataFunction = dataFunction;
    }

    public DataFilterProperties getFilterProperties() {
        return filterProperties;
    }

    public void setFilterProperties(DataFilterProperties filterProperties) {
        // A null argument becomes a fresh default filter instead of being stored.
        this.filterProperties = filterProperties == null ? new DataFilterProperties() : filterProperties;
    }

    public List<Object> getValues() {
        // This is the live list, not a copy: normalizing code appends to it directly.
        return values;
    }

    public void setValues(List values) {
        this.values = values == null ? new ArrayList<Object>() : values;
    }

    /**
     * Lets the processor see the field name when it is a formula (cell data).
     */
    public void dealFormula(FormulaProcessor processor) {
        // Only formula names are passed on: "=A1" reaches the processor, while a plain column name
        // such as "sales" does not.
        if (processor != null && fieldName != null && fieldName.startsWith("=")) {
            processor.dealWith(fieldName);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            fieldName = reader.getAttrAsString("fieldName", null);
            // The data function is read only when a function attribute exists, so a field saved
            // without one keeps a null function.
            if (reader.getAttrAsString("function", null) != null) {
                try {
                    dataFunction = DataCoreXmlUtils.readXMLDataFunction(reader);
                } catch (Exception e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        } else if (reader.isChildNode() && DataFilterProperties.XML_TAG.equals(reader.getTagName())) {
            // A filter element replaces the default filter with the one read.
            filterProperties = (DataFilterProperties) reader.readXMLObject(new DataFilterProperties());
        } else if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // read from a wrapper element (such as "series"): the field is its child
            reader.readXMLObject(this);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (fieldName != null) {
            writer.attr("fieldName", fieldName);
        }
        if (dataFunction != null) {
            writer.attr("function", dataFunction.getClass().getName());
        }
        if (filterProperties != null) {
            filterProperties.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public ColumnField clone() throws CloneNotSupportedException {
        ColumnField cloned = (ColumnField) super.clone();
        if (dataFunction != null) {
            cloned.dataFunction = (DataFunction) dataFunction.clone();
        }
        if (filterProperties != null) {
            cloned.filterProperties = filterProperties.clone();
        }
        // The values list is copied, so appending to the clone's values leaves the original's
        // untouched; the elements themselves are shared.
        cloned.values = new ArrayList<Object>(values);
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnField)) {
            return false;
        }
        ColumnField other = (ColumnField) obj;
        // uuid and values are left out, so two fields with the same name, function and filter are
        // equal both before and after execution; hashCode uses only the name, which keeps it
        // consistent with this.
        return ComparatorUtils.equals(other.fieldName, fieldName)
                && ComparatorUtils.equals(other.dataFunction, dataFunction)
                && ComparatorUtils.equals(other.filterProperties, filterProperties);
    }

    @Override
    public int hashCode() {
        return fieldName == null ? 0 : fieldName.hashCode();
    }

    @Override
    public String toString() {
        // For example, a field named sales with values 1 and 2 prints as sales[1, 2].
        return fieldName + values;
    }
}
