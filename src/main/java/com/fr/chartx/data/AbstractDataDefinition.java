/*
 * Holds a chart's column field collection and does the work every data definition shares with it:
 * formulas are passed on to it, it is written to XML under its runtime class name and read back
 * from it, it is deep-copied on clone and it is compared in equals. Subclasses supply execute,
 * which fills the collection's fields with values.
 */
package com.fr.chartx.data;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A data definition holding its fields in a column field collection.
 */
public abstract class AbstractDataDefinition implements ChartDataDefinitionProvider {

    /**
     * Null until set or read; the methods below that use it check for null first.
     */
    private AbstractColumnFieldCollection columnFieldCollection;

    public AbstractColumnFieldCollection getColumnFieldCollection() {
        return columnFieldCollection;
    }

    /**
     * @return the collection as the given kind (null when it is another kind)
     */
    public <T extends AbstractColumnFieldCollection> T getColumnFieldCollection(Class<T> clazz) {
        // isInstance is false for null, so an unset collection also gives null.
        return clazz.isInstance(columnFieldCollection) ? clazz.cast(columnFieldCollection) : null;
    }

    public void setColumnFieldCollection(AbstractColumnFieldCollection columnFieldCollection) {
        this.columnFieldCollection = columnFieldCollection;
    }

    @Override
    public abstract void execute(CalculatorProvider calculator);

    @Override
    public void dealFormula(FormulaProcessor processor) {
        if (columnFieldCollection != null) {
            columnFieldCollection.dealFormula(processor);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "ColumnFieldCollection".equals(reader.getTagName())) {
            String className = reader.getAttrAsString("class", null);
            // An element without a class attribute is skipped and the current collection kept.
            if (className != null) {
                try {
                    // The class named in the file needs an accessible no-argument constructor; any
                    // failure to load, create or read it ends in an IllegalStateException naming
                    // the class.
                    AbstractColumnFieldCollection collection = (AbstractColumnFieldCollection) Class.forName(className).getDeclaredConstructor().newInstance();
                    reader.readXMLObject(collection);
                    columnFieldCollection = collection;
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read column field collection " + className, e);
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (columnFieldCollection != null) {
            // The runtime class name is what lets readXML recreate the same subclass.
            writer.startTAG("ColumnFieldCollection").attr("class", columnFieldCollection.getClass().getName());
            columnFieldCollection.writeXML(writer);
            writer.end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AbstractDataDefinition cloned = (AbstractDataDefinition) super.clone();
        if (columnFieldCollection != null) {
            // Without this copy the clone would share the collection, and executing one definition
            // would fill the other's fields.
            cloned.columnFieldCollection = columnFieldCollection.clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // The classes must match exactly, so a CellDataDefinition and a DataSetDefinition with
        // equal collections are not equal.
        return obj != null && obj.getClass() == getClass()
                && ComparatorUtils.equals(((AbstractDataDefinition) obj).columnFieldCollection, columnFieldCollection);
    }

    @Override
    public int hashCode() {
        return columnFieldCollection == null ? 0 : columnFieldCollection.hashCode();
    }
}
