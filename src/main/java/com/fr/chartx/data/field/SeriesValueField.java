/*
 * Pairs a series column with a value column and carries the pair through formula processing, XML
 * reading and writing, cloning and equality. Either column may be null. Every operation checks
 * each side for null and skips it, so a half-filled pair can still be read, written, cloned and
 * compared.
 */
package com.fr.chartx.data.field;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SeriesValueField implements XMLable {
    /**
     * The outer tag used by writeXML; readXML never checks it and only reacts to the inner
     * "series" and "value" child tags.
     */
    public static final String XML_TAG = "SeriesValueField";
    private ColumnField series;

    private ColumnField value;

    public ColumnField getSeries() {
        return series;
    }

    public void setSeries(ColumnField series) {
        this.series = series;
    }

    public ColumnField getValue() {
        return value;
    }

    public void setValue(ColumnField value) {
        this.value = value;
    }

    /**
     * Hands the processor to the series column first and then to the value column, skipping
     * whichever is null.
     */
    public void dealFormula(FormulaProcessor processor) {
        if (series != null) {
            series.dealFormula(processor);
        }
        if (value != null) {
            value.dealFormula(processor);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Only child nodes are examined; any tag other than "series" or "value" is ignored and
        // leaves both fields unchanged.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("series".equals(tagName)) {
                setSeries((ColumnField) reader.readXMLObject(new ColumnField()));
            } else if ("value".equals(tagName)) {
                setValue((ColumnField) reader.readXMLObject(new ColumnField()));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Each present column is wrapped in its own child tag and writes its own content inside
        // it; every end() closes the most recent startTAG, so the pairing must stay balanced.
        writer.startTAG(XML_TAG);
        if (getSeries() != null) {
            writer.startTAG("series");
            getSeries().writeXML(writer);
            writer.end();
        }
        if (getValue() != null) {
            writer.startTAG("value");
            getValue().writeXML(writer);
            writer.end();
        }
        writer.end();
    }

    @Override
    public SeriesValueField clone() throws CloneNotSupportedException {
        // super.clone copies the references, so each non-null column is replaced by its own clone
        // to keep the copy from sharing these ColumnField instances.
        SeriesValueField valueField = (SeriesValueField) super.clone();
        if (getSeries() != null) {
            valueField.setSeries(this.series.clone());
        }
        if (getValue() != null) {
            valueField.setValue(this.value.clone());
        }
        return valueField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SeriesValueField)) return false;

        SeriesValueField fieldList = (SeriesValueField) o;

        // Two null columns count as equal, as do two equal ones; hashCode combines the same two
        // fields, so equal pairs hash alike.
        if (getSeries() != null ? !getSeries().equals(fieldList.getSeries()) : fieldList.getSeries() != null)
            return false;
        return getValue() != null ? getValue().equals(fieldList.getValue()) : fieldList.getValue() == null;
    }

    @Override
    public int hashCode() {
        // Example: a series hash of 7 with a null value gives 31*7+0 = 217.
        int result = getSeries() != null ? getSeries().hashCode() : 0;
        result = 31 * result + (getValue() != null ? getValue().hashCode() : 0);
        return result;
    }
}
