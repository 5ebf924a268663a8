package com.fr.plugin.chart.wordcloud.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Word cloud data from a data set: a word name column and a word value column (the fields of
 * the word cloud's column collection). Each distinct word, in the order it first appears, is a
 * category of the one series named seriesName; its value is the data function over the values
 * of its rows.
 */
public class WordCloudTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "WordCloudTableDefinition";

    private String seriesName;
    private String wordName;
    private String wordValue;
    private DataFunction dataFunction;

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor processor) {
        // The LinkedHashMap keeps words in first-appearance order and merges rows with the same
        // word. A null word is a key like any other.
        Map<Object, List<Object>> wordValues = new LinkedHashMap<Object, List<Object>>();
        try {
            int nameIndex = DataCoreUtils.getColumnIndexByName(dataModel, wordName);
            int valueIndex = DataCoreUtils.getColumnIndexByName(dataModel, wordValue);
            // Without the name column the result has no words. Without the value column each row
            // adds a null value, so the words still appear.
            if (nameIndex != -1) {
                for (int row = 0; row < dataModel.getRowCount(); row++) {
                    Object word = dataModel.getValueAt(row, nameIndex);
                    List<Object> values = wordValues.get(word);
                    if (values == null) {
                        values = new ArrayList<Object>();
                        wordValues.put(word, values);
                    }
                    values.add(valueIndex == -1 ? null : dataModel.getValueAt(row, valueIndex));
                }
            }
        } catch (TableDataException e) {
            // A data error is logged, and the words gathered up to that point are kept.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        Object[] values = new Object[wordValues.size()];
        int i = 0;
        // Without a function a word takes its first value, as a multi-level pie's leaf does.
        DataFunction function = dataFunction == null ? new NoneFunction() : dataFunction;
        // Example with a summing function: rows (a,1), (b,2), (a,3) give the words [a, b] with
        // values [4, 2]. The function is reset after each word, so values never carry over from
        // one word to the next.
        for (List<Object> rowValues : wordValues.values()) {
            for (Object value : rowValues) {
                function.addData(value);
            }
            values[i++] = function.getResult();
            function.reset();
        }
        // Without a series name the series is named after the value column, as a one-value
        // definition names it.
        Object[] series = new Object[]{seriesName == null ? wordValue : seriesName};
        // The keySet order and the values order agree because both come from the same
        // LinkedHashMap.
        return new NormalChartData(wordValues.keySet().toArray(), series, new Object[][]{values});
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // All three names go on one Attr element. The function is stored by class name and is left
        // out when null.
        writer.startTAG("Attr").attr("seriesName", seriesName).attr("wordName", wordName).attr("wordValue", wordValue);
        if (dataFunction != null) {
            writer.attr("function", dataFunction.getClass().getName());
        }
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only the Attr child carries this definition's fields. A missing attribute reads back as
        // null.
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            seriesName = reader.getAttrAsString("seriesName", null);
            wordName = reader.getAttrAsString("wordName", null);
            wordValue = reader.getAttrAsString("wordValue", null);
            try {
                // If the function cannot be read, the error is logged and dataFunction is left as
                // it was. The three names are still taken.
                dataFunction = DataCoreXmlUtils.readXMLDataFunction(reader);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The function keeps running state while it adds values, so each copy gets its own.
        WordCloudTableDefinition cloned = (WordCloudTableDefinition) super.clone();
        if (dataFunction != null) {
            cloned.dataFunction = (DataFunction) dataFunction.clone();
        }
        return cloned;
    }

    @Override
    public boolean equals(Object obj) {
        // The data function is part of equality, so the same columns with a different function are
        // not equal.
        return obj instanceof WordCloudTableDefinition
                && ComparatorUtils.equals(((WordCloudTableDefinition) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((WordCloudTableDefinition) obj).wordName, wordName)
                && ComparatorUtils.equals(((WordCloudTableDefinition) obj).wordValue, wordValue)
                && ComparatorUtils.equals(((WordCloudTableDefinition) obj).dataFunction, dataFunction)
                && super.equals(obj);
    }
}
