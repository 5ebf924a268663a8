package com.fr.chartx.data;

import com.fr.stable.script.CalculatorProvider;

/**
 * Chart data from report cells or formulas: each field's name is a formula (usually a cell
 * reference) evaluated in the report.
 */
public class CellDataDefinition extends AbstractDataDefinition {

    public static final String XML_TAG = "CellDataDefinition";

    @Override
    public void execute(CalculatorProvider calculator) {
        // Without a collection there is nothing to evaluate.
        if (getColumnFieldCollection() != null) {
            getColumnFieldCollection().executeFields(calculator);
        }
    }

    @Override
    public void writeXML(com.fr.stable.xml.XMLPrintWriter writer) {
        // Wraps the collection element in this type's own tag.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }
}
