/*
 * Writes a template with its data sets replaced by computed embedded data. The content is cloned,
 * and a calculator gets the clone as its table-data source plus the parameters. Each data set that
 * is not already embedded is replaced by its embedified result, and the clone's XML is written.
 * The original content is left unchanged.
 */
package com.fr.io.exporter;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 导出带内置数据的模板: 每个数据集按给出的参数计算一次, 结果作为内置数据集写进模板, 原模板不变.
 */
public class EmbeddedTableDataExporter {

    /**
     * @param outputStream 输出流, 写入模板的XML
     * @param content      模板(数据集来源, 可以读写XML)
     * @param parameters   计算数据集用的参数
     */
    public void export(OutputStream outputStream, Object content, Map<String, Object> parameters) throws Exception {
        // Content that is not both a TableDataSource and XMLable, including null, is rejected.
        if (!(content instanceof TableDataSource) || !(content instanceof XMLable)) {
            throw new IllegalArgumentException("Can not embed the data of " + content);
        }
        Object copy = StableUtils.cloneObject(content);
        TableDataSource source = (TableDataSource) copy;
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, source);
        // With null parameters no parameter name space is pushed.
        if (parameters != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        }
        // Names are gathered first so the source is not changed while its name iterator is open.
        List<String> names = new ArrayList<String>();
        for (Iterator it = source.getTableDataNameIterator(); it.hasNext(); ) {
            names.add((String) it.next());
        }
        for (String name : names) {
            TableData tableData = source.getTableData(name);
            // Data sets that are already embedded, and names with no data set, are left as they
            // are.
            if (tableData != null && !(tableData instanceof EmbeddedTableData)) {
                source.putTableData(name, EmbeddedTableData.embedify(tableData, calculator, -1));
            }
        }
        // Flushed, not closed; the caller owns the stream.
        XMLPrintWriter writer = XMLPrintWriter.create(outputStream);
        ((XMLable) copy).writeXML(writer);
        writer.flush();
    }
}
