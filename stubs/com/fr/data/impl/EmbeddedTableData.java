// Stand-in for the maker's embedded data set: rows kept in the template itself (or filled in memory).
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractTableData;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmbeddedTableData extends AbstractTableData {

    private List<String> columnNames = new ArrayList<String>();
    private List<Class> columnClasses = new ArrayList<Class>();
    private List<Object[]> rows = new ArrayList<Object[]>();

    public EmbeddedTableData() {
    }

    /**
     * A copy of the first rowCount rows (all rows when rowCount is negative) of the table data's
     * model.
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount) {
        EmbeddedTableData e = new EmbeddedTableData();
        if (tableData == null) {
            return e;
        }
        DataModel model = tableData.createDataModel(calculator == null ? Calculator.createCalculator() : calculator);
        try {
            int cols = model.getColumnCount();
            for (int c = 0; c < cols; c++) {
                e.addColumn(model.getColumnName(c), Object.class);
            }
            for (int r = 0; (rowCount < 0 || r < rowCount) && model.hasRow(r); r++) {
                Object[] row = new Object[cols];
                for (int c = 0; c < cols; c++) {
                    row[c] = model.getValueAt(r, c);
                }
                e.rows.add(row);
            }
        } catch (TableDataException ex) {
            throw new IllegalStateException(ex.getMessage(), ex);
        } finally {
            try {
                model.release();
            } catch (Exception ignore) {
                // the copy is made
            }
        }
        return e;
    }

    public void addColumn(String name, Class type) {
        columnNames.add(name);
        columnClasses.add(type == null ? Object.class : type);
        for (int i = 0; i < rows.size(); i++) {
            rows.set(i, Arrays.copyOf(rows.get(i), columnNames.size()));
        }
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int i) {
        return columnNames.get(i);
    }

    public void addRow(List values) {
        addRow(values.toArray());
    }

    public void addRow(Object[] values) {
        rows.add(Arrays.copyOf(values, columnNames.size()));
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    public DataModel createDataModel(Calculator calculator) {
        final List<String> names = new ArrayList<String>(columnNames);
        final List<Object[]> data = new ArrayList<Object[]>(rows);
        return new AbstractDataModel() {
            public int getColumnCount() {
                return names.size();
            }

            public String getColumnName(int columnIndex) {
                return names.get(columnIndex);
            }

            public int getRowCount() {
                return data.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                return data.get(rowIndex)[columnIndex];
            }
        };
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            columnNames.clear();
            columnClasses.clear();
            rows.clear();
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Column".equals(tag)) {
                String className = reader.getAttrAsString("class", null);
                Class c = Object.class;
                if (className != null) {
                    try {
                        c = Class.forName(className);
                    } catch (ClassNotFoundException ignore) {
                        c = Object.class;
                    }
                }
                addColumn(reader.getAttrAsString("name", ""), c);
            } else if ("Row".equals(tag)) {
                final List<Object> values = new ArrayList<Object>();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                            values.add(GeneralXMLTools.readObject(reader));
                        }
                    }
                });
                addRow(values);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", columnNames.get(i)).attr("class", columnClasses.get(i).getName()).end();
        }
        for (Object[] row : rows) {
            writer.startTAG("Row");
            for (Object v : row) {
                GeneralXMLTools.writeObject(writer, v);
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData c = (EmbeddedTableData) super.clone();
        c.columnNames = new ArrayList<String>(columnNames);
        c.columnClasses = new ArrayList<Class>(columnClasses);
        c.rows = new ArrayList<Object[]>();
        for (Object[] row : rows) {
            c.rows.add(row.clone());
        }
        return c;
    }
}
