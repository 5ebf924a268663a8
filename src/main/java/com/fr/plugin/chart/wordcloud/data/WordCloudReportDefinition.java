/*
 * Builds word cloud chart data from two report-side sources evaluated by a calculator, and writes,
 * reads, copies and compares those sources. createChartData flattens each source into a list and
 * pairs the lists by index into a single value row; executeData only delegates to it. writeXML and
 * readXML must stay in step, because the Attr, WordName and WordValue child tags written here are
 * the ones read back.
 */
package com.fr.plugin.chart.wordcloud.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * Word cloud data from report cells or formulas: the word names and the word values (the fields
 * of the word cloud's column collection), paired by position. The words are the categories of the
 * one series named seriesName.
 */
public class WordCloudReportDefinition extends ReportDataDefinition {

    public static final String XML_TAG = "WordCloudReportDefinition";

    private String seriesName;
    private Object wordName;
    private Object wordValue;

    @Override
    public ChartData createChartData(Calculator calculator) {
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        dealFArrayInList(names, calculateChartDataDefinition(wordName, calculator), calculator);
        dealFArrayInList(values, calculateChartDataDefinition(wordValue, calculator), calculator);
        // The row takes its length from the names, so extra values are not used: for example, 3
        // names and 5 values give 3 categories, and values 4 and 5 are dropped.
        Object[] valueRow = new Object[names.size()];
        for (int i = 0; i < valueRow.length; i++) {
            valueRow[i] = getObjectFromList(i, values);
        }
        // The result has the names as categories, one series, and one row that holds every value.
        return new NormalChartData(names.toArray(), new Object[]{seriesName}, new Object[][]{valueRow});
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey cacheKey) {
        // The executor, box and cache key are not used, so this gives the same result as
        // createChartData with the same calculator.
        return createChartData(calculator);
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        // The inherited formulas go to the processor first, then any word source that is set.
        super.dealFormula(processor);
        if (wordName != null) {
            processor.dealWith(wordName);
        }
        if (wordValue != null) {
            processor.dealWith(wordValue);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The series name is stored as an attribute, while the two sources are stored as nested
        // objects.
        writer.startTAG("Attr").attr("seriesName", seriesName).end();
        writer.startTAG("WordName");
        GeneralXMLTools.writeObject(writer, wordName);
        writer.end();
        writer.startTAG("WordValue");
        GeneralXMLTools.writeObject(writer, wordValue);
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Non-child calls, such as the one for the definition's own tag, are handled only by
        // super.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("Attr".equals(tagName)) {
            // A missing attribute leaves the series name null.
            seriesName = reader.getAttrAsString("seriesName", null);
        } else if ("WordName".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    // Only an O child sets the source, so a WordName or WordValue tag without one
                    // leaves the field unchanged.
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        wordName = GeneralXMLTools.readObject(reader);
                    }
                }
            });
        } else if ("WordValue".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        wordValue = GeneralXMLTools.readObject(reader);
                    }
                }
            });
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields as they are, so a source that is not FCloneable stays
        // shared between the copy and the original.
        WordCloudReportDefinition cloned = (WordCloudReportDefinition) super.clone();
        if (wordName instanceof FCloneable) {
            cloned.wordName = ((FCloneable) wordName).clone();
        }
        if (wordValue instanceof FCloneable) {
            cloned.wordValue = ((FCloneable) wordValue).clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // Two definitions are equal only when the series name, both sources and the inherited
        // state all match.
        return obj instanceof WordCloudReportDefinition
                && ComparatorUtils.equals(((WordCloudReportDefinition) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((WordCloudReportDefinition) obj).wordName, wordName)
                && ComparatorUtils.equals(((WordCloudReportDefinition) obj).wordValue, wordValue)
                && super.equals(obj);
    }
}
