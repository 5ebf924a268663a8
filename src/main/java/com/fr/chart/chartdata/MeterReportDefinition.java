/*
 * Meter chart definition for report cells whose name and value are objects evaluated with a
 * Calculator into MeterChartData. createChartData and executeData run the same steps: each object
 * is evaluated with calculateChartDataDefinition, flattened by dealFArrayInList into a list, and
 * the two lists become the names and values arrays. Meter type, name and value are persisted as
 * three child elements inside the XML_TAG element, and readXML dispatches on those child tags.
 * clone copies FCloneable name and value separately, and dealFormula passes each non-null one to
 * the formula processor.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public class MeterReportDefinition extends ReportDataDefinition {
    private static final long serialVersionUID = -1781017238174193515L;
    public static final String XML_TAG = "MeterReportDefinition";
    /**
     * Stored, persisted and compared here, but not used when building chart data.
     */
    private int meterType;
    private Object name;
    private Object value;

    public void setMeterType(int meterType) {
        this.meterType = meterType;
    }

    public int getMeterType() {
        return meterType;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public Object getNameObject() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public ChartData createChartData(Calculator calculator) {
        ArrayList names = new ArrayList();
        ArrayList valueObj = new ArrayList();
        // Names and values are evaluated independently, so the two lists may differ in length;
        // MeterChartData pairs them purely by index.
        dealFArrayInList(names, calculateChartDataDefinition(getNameObject(), calculator), calculator);
        dealFArrayInList(valueObj, calculateChartDataDefinition(getValue(), calculator), calculator);
        MeterChartData chartData = getMeterDataObject();
        chartData.initsData(names.toArray(), valueObj.toArray());
        return chartData;
    }

    /**
     * Every call returns a fresh instance, so results of separate evaluations never share arrays.
     */
    private MeterChartData getMeterDataObject() {
        return new MeterChartData();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            // Called once per child node; each of the three tags written by writeXML is handled in
            // its own branch.
            if ("meterDefinitionName".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Only an "O" child carries the object; any other child leaves the field
                        // unchanged.
                        if ("O".equals(reader.getTagName())) {
                            name = GeneralXMLTools.readObject(reader);
                        }
                    }
                });
            } else if ("meterDefinitionValue".equals(reader.getTagName())) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            value = GeneralXMLTools.readObject(reader);
                        }
                    }
                });
            } else if ("MeterDefinition201109".equals(reader.getTagName())) {
                // A missing attribute reads as meter type 0.
                setMeterType(reader.getAttrAsInt("meterType", 0));
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // Order of the three children is fixed on write, but reading dispatches by tag name and
        // does not depend on it.
        writer.startTAG("MeterDefinition201109").attr("meterType", meterType).end();
        writer.startTAG("meterDefinitionName");
        GeneralXMLTools.writeObject(writer, name);
        writer.end();
        writer.startTAG("meterDefinitionValue");
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
        writer.end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MeterReportDefinition cd = (MeterReportDefinition) super.clone();
        // Only FCloneable name and value are cloned here; other objects keep whatever super.clone
        // assigned.
        if (value instanceof FCloneable) {
            cd.value = (((FCloneable) this.value).clone());
        }
        if (name instanceof FCloneable) {
            cd.name = (((FCloneable) this.name).clone());
        }
        return cd;
    }

    public void dealFormula(FormulaProcessor formulaProcessor) {
        super.dealFormula(formulaProcessor);
        // Null name or value is skipped rather than handed to the processor.
        if (name != null) {
            formulaProcessor.dealWith(name);
        }
        if (value != null) {
            formulaProcessor.dealWith(value);
        }
    }

    public boolean equals(Object ob) {
        // Equal only when value, name, meter type and superclass state all match.
        return ob instanceof MeterReportDefinition &&
                ComparatorUtils.equals(value, ((MeterReportDefinition) ob).value)
                && ComparatorUtils.equals(name, ((MeterReportDefinition) ob).name)
                && ((MeterReportDefinition) ob).meterType == this.meterType
                && super.equals(ob);
    }

    public ChartData executeData(SuperExecutor superExcutor, BoxCEProvider box, Calculator calculator, CalculatorKey cellCalculatorKey) {

        // Produces the same result as createChartData(calculator), using only the calculator.
        ArrayList names = new ArrayList();
        ArrayList valueObj = new ArrayList();
        dealFArrayInList(names, calculateChartDataDefinition(getNameObject(), calculator), calculator);
        dealFArrayInList(valueObj, calculateChartDataDefinition(getValue(), calculator), calculator);
        MeterChartData chartData = getMeterDataObject();
        chartData.initsData(names.toArray(), valueObj.toArray());
        return chartData;
    }
}
