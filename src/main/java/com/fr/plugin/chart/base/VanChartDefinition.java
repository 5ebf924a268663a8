package com.fr.plugin.chart.base;

import com.fr.base.chart.chartdata.BaseReportDefinition;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.map.data.VanMapTableDefinitionProvider;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.List;
import java.util.Set;

/**
 * The common part of the VanChart data definitions that hold the definitions of the parts of a
 * chart (the layers of a map, the plots of a combined chart ...). Each part, on a data set or on
 * report cells, computes its data as it would on its own; the holder puts those together. The
 * holder is computed as a report definition, so both ways a chart computes its definition reach
 * it: from the calculator alone (createChartData) or with the report's executor (executeData).
 */
public abstract class VanChartDefinition extends ReportDataDefinition {

    /**
     * @return the definitions of the parts, absent parts left out
     */
    protected abstract List<TopDefinitionProvider> getPartDefinitions();

    /**
     * Puts the data of the parts together.
     *
     * @param processor the chart's data processor, null when none is given
     */
    @Override
    public abstract ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key, DataProcessor processor);

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key) {
        // This form passes a null processor; for data set parts, executePart replaces it with a
        // NormalDataModel.
        return executeData(executor, box, calculator, key, null);
    }

    @Override
    public ChartData createChartData(Calculator calculator) {
        // With no executor, box or key, report-cell parts are computed from the calculator alone
        // in executePart.
        return executeData(null, null, calculator, null, null);
    }

    /**
     * Computes the data of one part the way a chart computes a definition of that kind: a data set
     * definition with the data processor (a plain one when none is given), a cell definition from
     * the calculator alone when there is no executor, else with the executor; top-N applied.
     *
     * @return the data, null for an absent part or one of no known kind
     */
    protected static ChartData executePart(TopDefinitionProvider part, SuperExecutor executor, BoxCEProvider box,
                                           Calculator calculator, CalculatorKey key, DataProcessor processor) {
        // The order of the checks matters. A data set definition is tested first, so a part of
        // both kinds takes this path. The executor path comes last.
        if (part instanceof BaseTableDefinition) {
            return ((BaseTableDefinition) part).calcu4ChartData(calculator, processor == null ? new NormalDataModel() : processor);
        }
        if (executor == null && part instanceof ReportDataDefinition) {
            return ((ReportDataDefinition) part).calculateChartDataWithFormCalculator(calculator);
        }
        if (part instanceof BaseReportDefinition) {
            // The executor computes the data, then createTopChartData applies the top-N setting.
            return part.createTopChartData(((BaseReportDefinition) part).executeData(executor, box, calculator, key, processor), calculator);
        }
        return null;
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        // The holder's own formulas are handled first, then each part's.
        super.dealFormula(processor);
        for (TopDefinitionProvider part : getPartDefinitions()) {
            part.dealFormula(processor);
        }
    }

    @Override
    public void addDataSetNames(Set<String> nameSet) {
        // Names are collected from the parts alone.
        for (TopDefinitionProvider part : getPartDefinitions()) {
            part.addDataSetNames(nameSet);
        }
    }

    /**
     * Writes a part into the element the writer has started: its class, then its own element.
     */
    protected static void writePart(XMLPrintWriter writer, TopDefinitionProvider part) {
        // The class attribute goes on the element already started, so readPart can build the
        // object before reading its own element.
        writer.classAttr(part.getClass());
        part.writeXML(writer);
    }

    /**
     * Reads the part of the element the reader stands on, written by writePart. A part is read on
     * its own element inside, except a map table definition: it writes its definition and its
     * map attributes as two elements and reads them from the element around them.
     *
     * @return the part, null when its class is missing or cannot be made
     */
    protected static TopDefinitionProvider readPart(XMLableReader reader) {
        // With no class attribute there is nothing to build, and callers get null for that part.
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        final TopDefinitionProvider part;
        try {
            // The class needs an accessible no-argument constructor. A failure to build it, or a
            // class that is not a TopDefinitionProvider, is logged and gives null.
            part = (TopDefinitionProvider) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
        if (part instanceof VanMapTableDefinitionProvider) {
            // A map table part reads from the wrapping element, so it sees both of its elements as
            // children.
            reader.readXMLObject(part);
            return part;
        }
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader partReader) {
                // Other parts get each child element; the wrapper's attributes, including class,
                // are skipped. Several children are all read into the same part.
                if (partReader.isChildNode()) {
                    partReader.readXMLObject(part);
                }
            }
        });
        return part;
    }

    /**
     * @return a copy of the part, null for none
     */
    protected static TopDefinitionProvider clonePart(TopDefinitionProvider part) throws CloneNotSupportedException {
        // Null passes through as null, so absent parts stay absent in the copy.
        return part == null ? null : (TopDefinitionProvider) part.clone();
    }
}
