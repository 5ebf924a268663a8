/*
 * Data definition that fetches its fields from one named data set, and keeps that data set by name
 * in XML next to the column field collection.
 */
package com.fr.chartx.data;

import com.fr.chartx.data.execute.ExecuteDataSetHelper;
import com.fr.data.impl.NameTableData;
import com.fr.general.ComparatorUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Chart data from a named data set: each field is a column of it.
 */
public class DataSetDefinition extends AbstractDataDefinition {

    public static final String XML_TAG = "DataSetDefinition";

    private NameTableData nameTableData;

    public NameTableData getNameTableData() {
        return nameTableData;
    }

    public void setNameTableData(NameTableData nameTableData) {
        this.nameTableData = nameTableData;
    }

    @Override
    public void execute(CalculatorProvider calculator) {
        if (getColumnFieldCollection() != null) {
            // Nothing is fetched without a collection; the data set itself may still be null here
            // and is passed on as it is.
            ExecuteDataSetHelper.execute(calculator, getColumnFieldCollection(), nameTableData);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The parent reads a ColumnFieldCollection child; this method then looks for a
        // NameTableData child, and one without a name attribute leaves the data set unchanged.
        super.readXML(reader);
        if (reader.isChildNode() && "NameTableData".equals(reader.getTagName())) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                nameTableData = new NameTableData(name);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (nameTableData != null) {
            writer.startTAG("NameTableData").attr("name", nameTableData.getName()).end();
        }
        super.writeXML(writer);
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        // super.equals already requires the same class, so the cast cannot fail.
        return super.equals(obj) && ComparatorUtils.equals(((DataSetDefinition) obj).nameTableData, nameTableData);
    }
}
