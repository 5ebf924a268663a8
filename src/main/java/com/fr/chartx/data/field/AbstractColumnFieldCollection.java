package com.fr.chartx.data.field;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chartx.data.annotations.KeyField;
import com.fr.chartx.data.utils.ColumnFieldUtils;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fields of a chart's data. Subclasses declare their fields as ColumnField or
 * List&lt;ColumnField&gt; members; those marked @KeyField are the dimensions (rows are grouped by
 * them), fields with a data function are aggregated, the others are taken row by row. Fields are
 * found, written and read by reflection over those members.
 */
public abstract class AbstractColumnFieldCollection implements XMLable {

    private static final long serialVersionUID = 1L;

    /**
     * Walks from the top superclass down, so inherited members come first. Within one class the
     * order is that of getDeclaredFields, which the JVM does not promise to be declaration order.
     * This order is the order of allFields and of the written XML.
     */
    private List<Field> columnMembers(boolean keyOnly) {
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        List<Field> result = new ArrayList<Field>();
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static and transient members are never fields of the chart data.
                if (Modifier.isStatic(m) || Modifier.isTransient(m)) {
                    continue;
                }
                if (!(ColumnField.class.isAssignableFrom(f.getType())
                        || (List.class.isAssignableFrom(f.getType()) && f.getGenericType().getTypeName().contains("ColumnField")))) {
                    continue;
                }
                if (keyOnly && f.getAnnotation(KeyField.class) == null) {
                    continue;
                }
                // Lets reflection read and set private members of subclasses.
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    private List<ColumnField> collect(boolean keyOnly) {
        List<ColumnField> fields = new ArrayList<ColumnField>();
        for (Field f : columnMembers(keyOnly)) {
            try {
                Object value = f.get(this);
                // Null members and list items that are not ColumnField are skipped. List items are
                // added in list order.
                if (value instanceof ColumnField) {
                    fields.add((ColumnField) value);
                } else if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        if (item instanceof ColumnField) {
                            fields.add((ColumnField) item);
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    /**
     * @return the dimension fields (members marked @KeyField)
     */
    protected List<ColumnField> keyFields() {
        return collect(true);
    }

    /**
     * @return every field
     */
    protected List<ColumnField> allFields() {
        return collect(false);
    }

    /**
     * @return the fields of the given kind; KEY_FIELD and the aggregated / row-by-row kinds only
     * count fields with a name
     */
    public List<ColumnField> getFields(ColumnFieldType type) {
        List<ColumnField> all = allFields();
        List<ColumnField> keys = keyFields();
        switch (type) {
            case KEY_FIELD:
                List<ColumnField> valid = new ArrayList<ColumnField>();
                for (ColumnField field : keys) {
                    // Only key fields with a non-empty name count. The other kinds are left to
                    // ColumnFieldUtils.
                    if (field != null && field.getFieldName() != null && field.getFieldName().length() > 0) {
                        valid.add(field);
                    }
                }
                return valid;
            case FUNCTION_FIELD:
                return ColumnFieldUtils.getFunctionFields(ColumnFieldUtils.getNotKeyFields(all, keys));
            case OTHER_FIELD:
                return ColumnFieldUtils.getOtherFields(all, keys);
            case NOT_KEY_FIELD:
                return ColumnFieldUtils.getNotKeyFields(all, keys);
            case ALL_FIELD:
            default:
                // ALL_FIELD and any other kind return every field, keys included.
                return all;
        }
    }

    /**
     * @return the fields holding the result (after execution and normalizing)
     */
    public List<ColumnField> getResultFieldCollection() {
        return allFields();
    }

    /**
     * @return the number of result data rows
     */
    public int getResultDataSize() {
        int size = 0;
        for (ColumnField field : getResultFieldCollection()) {
            // Fields may differ in length and the longest wins. For example, 3 and 5 values give
            // 5, and no fields give 0.
            size = Math.max(size, field.getValues().size());
        }
        return size;
    }

    /**
     * @return the value at the row of the field with the given id, null when there is none
     */
    public Object getResultData(String uuid, int index) {
        for (ColumnField field : getResultFieldCollection()) {
            // The first field with the id answers. Ids are not written to XML, so a field read
            // back gets a new one.
            if (field.uuid().equals(uuid)) {
                List<Object> values = field.getValues();
                // An index outside the field's values gives null rather than an exception.
                return index >= 0 && index < values.size() ? values.get(index) : null;
            }
        }
        return null;
    }

    /**
     * @return the index of the value in order of first appearance (recorded in the map)
     */
    public int getIndex(Map<Object, Integer> map, Object value) {
        Integer index = map.get(value);
        // First-seen order: values A, B, A give 0, 1, 0, and the map then holds two entries.
        if (index == null) {
            index = map.size();
            map.put(value, index);
        }
        return index;
    }

    /**
     * @return the value a condition of the given kind tests for the data row; null for kinds this
     * collection does not know
     */
    public Object getConditionResult(int index, ConditionKeyType type) {
        return null;
    }

    /**
     * Turns the executed fields into the result fields; nothing to do by default.
     */
    public void normalizeFields() {
    }

    /**
     * Last step of execution, after the filters: a collection that builds more from its filtered
     * fields does it here; the collections of this tree have nothing more to build.
     */
    public void handleResult() {
    }

    /**
     * Evaluates the fields as cell formulas (or literal values).
     */
    public void executeFields(CalculatorProvider provider) {
        // All fields, keys included, are evaluated.
        com.fr.chartx.data.execute.ExecuteCellDataHelper.execute(provider, allFields());
    }

    public void dealFormula(FormulaProcessor processor) {
        for (ColumnField field : allFields()) {
            field.dealFormula(processor);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        for (final Field f : columnMembers(false)) {
            // A child tag is matched to a member by its Java name, so renaming a member breaks
            // reading saved XML.
            if (!f.getName().equals(tagName)) {
                continue;
            }
            try {
                if (ColumnField.class.isAssignableFrom(f.getType())) {
                    ColumnField field = new ColumnField();
                    reader.readXMLObject(field);
                    f.set(this, field);
                } else {
                    // Each occurrence of the tag replaces the member with a new list. Only
                    // ColumnField children are kept.
                    final List<ColumnField> list = new ArrayList<ColumnField>();
                    reader.readXMLObject(new com.fr.stable.xml.XMLReadable() {
                        @Override
                        public void readXML(XMLableReader r) {
                            if (r.isChildNode() && ColumnField.XML_TAG.equals(r.getTagName())) {
                                list.add((ColumnField) r.readXMLObject(new ColumnField()));
                            }
                        }
                    });
                    f.set(this, list);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        for (Field f : columnMembers(false)) {
            try {
                Object value = f.get(this);
                // Null members are not written at all, while an empty list still gets its tag.
                if (value instanceof ColumnField) {
                    writer.startTAG(f.getName());
                    ((ColumnField) value).writeXML(writer);
                    writer.end();
                } else if (value instanceof List) {
                    writer.startTAG(f.getName());
                    for (Object item : (List<?>) value) {
                        if (item instanceof ColumnField) {
                            ((ColumnField) item).writeXML(writer);
                        }
                    }
                    writer.end();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public AbstractColumnFieldCollection clone() throws CloneNotSupportedException {
        // super.clone copies member references. Each member is then replaced with copies so the
        // clone shares no ColumnField with this one. List items that are not ColumnField are
        // shared.
        AbstractColumnFieldCollection cloned = (AbstractColumnFieldCollection) super.clone();
        for (Field f : columnMembers(false)) {
            try {
                Object value = f.get(this);
                if (value instanceof ColumnField) {
                    f.set(cloned, ((ColumnField) value).clone());
                } else if (value instanceof List) {
                    List<Object> copy = new ArrayList<Object>();
                    for (Object item : (List<?>) value) {
                        copy.add(item instanceof ColumnField ? ((ColumnField) item).clone() : item);
                    }
                    f.set(cloned, copy);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return cloned;
    }
}
