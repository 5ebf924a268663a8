// Stand-in for the maker's data set dictionary: the actual values and shown values are two
// columns of a data set.
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A column is named (keyColumnName / valueColumnName) or given by its 0-based index; a name
 * wins when it is found.
 */
public class TableDataDictionary implements Dictionary {

    private TableData tableData;
    private String keyColumnName;
    private int keyColumnIndex;
    private String valueColumnName;
    private int valueColumnIndex;
    private Condition condition;

    private transient List<MV> cached;

    public TableDataDictionary() {
    }

    public TableDataDictionary(TableData tableData, int keyColumnIndex, int valueColumnIndex) {
        this.tableData = tableData;
        this.keyColumnIndex = keyColumnIndex;
        this.valueColumnIndex = valueColumnIndex;
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    public String getKeyColumnName() {
        return keyColumnName;
    }

    public void setKeyColumnName(String keyColumnName) {
        this.keyColumnName = keyColumnName;
    }

    public void setKeyColumnIndex(int keyColumnIndex) {
        this.keyColumnIndex = keyColumnIndex;
    }

    public String getValueColumnName() {
        return valueColumnName;
    }

    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;
    }

    public void setValueColumnIndex(int valueColumnIndex) {
        this.valueColumnIndex = valueColumnIndex;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    private static int columnIndex(DataModel model, String name, int index) {
        if (name != null) {
            int i = DataCoreUtils.getColumnIndexByName(model, name);
            if (i >= 0) {
                return i;
            }
        }
        return index;
    }

    public int getKeyColumnIndex(DataModel model) {
        return columnIndex(model, keyColumnName, keyColumnIndex);
    }

    public int getValueColumnIndex(DataModel model) {
        return columnIndex(model, valueColumnName, valueColumnIndex);
    }

    public Iterator<MV> entrys(Calculator calculator) {
        if (cached == null) {
            List<MV> list = new ArrayList<MV>();
            if (tableData != null) {
                DataModel model = tableData.createDataModel(calculator);
                int key = getKeyColumnIndex(model);
                int value = getValueColumnIndex(model);
                for (int row = 0; hasRow(model, row); row++) {
                    list.add(new MV(DataCoreUtils.getTableDataValue(model, row, key), DataCoreUtils.getTableDataValue(model, row, value)));
                }
                try {
                    model.release();
                } catch (Exception ignore) {
                    // the entries are read
                }
            }
            cached = list;
        }
        return cached.iterator();
    }

    private static boolean hasRow(DataModel model, int row) {
        try {
            return model.hasRow(row);
        } catch (Exception e) {
            return false;
        }
    }

    public Object get(Object key, Calculator calculator) {
        for (Iterator<MV> it = entrys(calculator); it.hasNext(); ) {
            MV mv = it.next();
            if (Objects.equals(mv.getModel(), key) || (mv.getModel() != null && key != null && mv.getModel().toString().equals(key.toString()))) {
                return mv.getView();
            }
        }
        return key;
    }

    public void reset() {
        cached = null;
    }

    /**
     * The parameters of the data set (without "$"), then the names the condition depends on.
     */
    public String[] dependence(CalculatorProvider calculator) {
        Set<String> names = new LinkedHashSet<String>();
        if (tableData != null) {
            Object c = calculator == null ? null : calculator.asInstance();
            ParameterProvider[] ps = tableData.getParameters(c instanceof Calculator ? (Calculator) c : Calculator.createCalculator());
            if (ps != null) {
                for (ParameterProvider p : ps) {
                    if (p != null && p.getName() != null) {
                        names.add(p.getName().startsWith("$") ? p.getName().substring(1) : p.getName());
                    }
                }
            }
        }
        if (condition instanceof DependenceProvider) {
            String[] more = ((DependenceProvider) condition).dependence(calculator);
            if (more != null) {
                names.addAll(Arrays.asList(more));
            }
        }
        return names.toArray(new String[0]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("TableData".equals(tag)) {
                this.tableData = DataCoreXmlUtils.readXMLTableData(reader);
            } else if ("KV".equals(tag)) {
                this.keyColumnName = reader.getAttrAsString("keyName", null);
                this.keyColumnIndex = reader.getAttrAsInt("keyIndex", 0);
                this.valueColumnName = reader.getAttrAsString("valueName", null);
                this.valueColumnIndex = reader.getAttrAsInt("valueIndex", 0);
            } else if ("Condition".equals(tag)) {
                this.condition = DataCoreXmlUtils.readXMLCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeXMLTableData(writer, tableData);
        writer.startTAG("KV");
        if (keyColumnName != null) {
            writer.attr("keyName", keyColumnName);
        }
        writer.attr("keyIndex", keyColumnIndex);
        if (valueColumnName != null) {
            writer.attr("valueName", valueColumnName);
        }
        writer.attr("valueIndex", valueColumnIndex);
        writer.end();
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDictionary d = (TableDataDictionary) super.clone();
        d.cached = null;
        return d;
    }
}
