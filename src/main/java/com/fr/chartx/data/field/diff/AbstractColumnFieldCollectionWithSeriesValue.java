/*
 * Extends a column-field collection with a series/value correlation definition. The definition
 * adds its fields to the key and full field lists, is written after the parent's XML, and supplies
 * series name, value and series index for condition lookups. A transient flag decides which fields
 * the definition adds: before normalizeFields it adds its configured fields, and afterwards its
 * result fields. getConditionResult and getSeriesIndexDataIndexMap read the definition's result
 * series-value pair. Both number series through one shared transient map, so they agree on each
 * series' index.
 */
package com.fr.chartx.data.field.diff;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.ColumnField;
import com.fr.chartx.data.field.SeriesValueCorrelationDefinition;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractColumnFieldCollectionWithSeriesValue extends AbstractColumnFieldCollection {
    /**
     * Starts non-null, but the setter or readXML may replace it; normalizeFields, executeFields in
     * subclasses, the result-column getters and clone use it without a null check, so they expect
     * it set.
     */
    private SeriesValueCorrelationDefinition seriesValueCorrelationDefinition = new SeriesValueCorrelationDefinition();
    /**
     * Set only by normalizeFields and never cleared in this class; once true, keyFields and
     * allFields switch from the definition's configured fields to its result fields.
     */
    private transient boolean normalized = false;

    /**
     * Passed to the inherited getIndex for series lookups; the SERIES_INDEX case and
     * getSeriesIndexDataIndexMap share it, so both use the same series numbering.
     */
    private transient Map<Object, Integer> seriesMap = new HashMap<Object, Integer>();


    public SeriesValueCorrelationDefinition getSeriesValueCorrelationDefinition() {
        return seriesValueCorrelationDefinition;
    }

    public void setSeriesValueCorrelationDefinition(SeriesValueCorrelationDefinition seriesValueCorrelationDefinition) {
        this.seriesValueCorrelationDefinition = seriesValueCorrelationDefinition;
    }

    @Override
    protected List<ColumnField> keyFields() {
        // The parent's key fields come first and the definition appends to that same list, so the
        // parent's order is kept at the front.
        List<ColumnField> fields = super.keyFields();
        if (getSeriesValueCorrelationDefinition() != null) {
            if (normalized) {
                getSeriesValueCorrelationDefinition().addResultKeyFields(fields);
            } else {
                getSeriesValueCorrelationDefinition().addKeyFields(fields);
            }
        }
        return fields;
    }

    @Override
    protected List<ColumnField> allFields() {
        // Same ordering as keyFields: parent fields first, then either the configured or the
        // result fields of the definition depending on the flag.
        List<ColumnField> fields = super.allFields();
        if (getSeriesValueCorrelationDefinition() != null) {
            if (normalized) {
                getSeriesValueCorrelationDefinition().addResultAllFields(fields);
            } else {
                getSeriesValueCorrelationDefinition().addAllFields(fields);
            }
        }
        return fields;
    }

    @Override
    public void normalizeFields() {
        // Uses the parent's keyFields rather than this class's, which would already contain the
        // definition's own fields. The flag is set only after the definition has normalized, so
        // later field queries return result fields.
        List<ColumnField> keyFields = super.keyFields();
        getSeriesValueCorrelationDefinition().normalizeFields(keyFields);
        normalized = true;
    }

    private ColumnField getResultSeriesColumnField() {
        return getSeriesValueCorrelationDefinition().getResultSeriesValue().getSeries();
    }

    private ColumnField getResultValueColumnField() {
        return getSeriesValueCorrelationDefinition().getResultSeriesValue().getValue();
    }

    @Override
    public Object getConditionResult(int index, ConditionKeyType type) {
        switch (type) {
            case SERIES_NAME:
                // Name and value are read directly from the result columns at this row, matched by
                // each column's uuid.
                return getResultData(getResultSeriesColumnField().uuid(), index);
            case VALUE:
                return getResultData(getResultValueColumnField().uuid(), index);
            case SERIES_INDEX:
                Object o = getResultData(getResultSeriesColumnField().uuid(), index);
                // Adds one to the index from getIndex, so an index of 0 is reported as series 1.
                return getIndex(seriesMap, o) + 1;
            default:
                return super.getConditionResult(index, type);
        }
    }


    public Map<Integer, List<Integer>> getSeriesIndexDataIndexMap() {
        // Files each row position under its series' index via putIndex2Map. Example: with result
        // series values [A, B, A], rows 0 and 2 are filed under A's index and row 1 under B's.
        List<Object> seriesName = getResultSeriesColumnField().getValues();
        Map<Integer, List<Integer>> grouped = new HashMap<Integer, List<Integer>>();
        int size = seriesName.size();
        for (int i = 0; i < size; i++) {
            Object series = seriesName.get(i);
            ToJSONUtils.putIndex2Map(grouped, getIndex(seriesMap, series), i);
        }
        return grouped;
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        if (seriesValueCorrelationDefinition != null) {
            seriesValueCorrelationDefinition.dealFormula(processor);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Takes the definition from its child tag, then still passes every node to the parent
        // reader so the parent's own tags are read as well.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("SeriesValueCorrelationDefinition".equals(tagName)) {
                setSeriesValueCorrelationDefinition((SeriesValueCorrelationDefinition) reader.readXMLObject(new SeriesValueCorrelationDefinition()));
            }
        }
        super.readXML(reader);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The parent's content is written first and the definition after it; readXML accepts the
        // tag in any position because it dispatches on the tag name.
        super.writeXML(writer);
        if (getSeriesValueCorrelationDefinition() != null) {
            getSeriesValueCorrelationDefinition().writeXML(writer);
        }
    }

    @Override
    public AbstractColumnFieldCollectionWithSeriesValue clone() throws CloneNotSupportedException {
        AbstractColumnFieldCollectionWithSeriesValue map = (AbstractColumnFieldCollectionWithSeriesValue) super.clone();
        // The definition is cloned so the copy does not share it with this instance.
        map.setSeriesValueCorrelationDefinition(this.getSeriesValueCorrelationDefinition().clone());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractColumnFieldCollectionWithSeriesValue)) return false;

        // Only the definition is compared, not the parent's state; hashCode uses the same single
        // field, keeping the two consistent.
        AbstractColumnFieldCollectionWithSeriesValue that = (AbstractColumnFieldCollectionWithSeriesValue) o;

        return getSeriesValueCorrelationDefinition() != null ? getSeriesValueCorrelationDefinition().equals(that.getSeriesValueCorrelationDefinition()) : that.getSeriesValueCorrelationDefinition() == null;
    }

    @Override
    public int hashCode() {
        return getSeriesValueCorrelationDefinition() != null ? getSeriesValueCorrelationDefinition().hashCode() : 0;
    }
}
