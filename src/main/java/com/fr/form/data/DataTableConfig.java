/*
 * Points a widget value at one cell of a dataset by dataset name, column name and row.
 * createAttrResult executes the dataset through a Calculator and reads that cell. The three
 * settings are saved and read as one TableDataConfig XML tag.
 */
package com.fr.form.data;

import com.fr.general.data.DataModel;
import com.fr.log.FineLoggerFactory;
import com.fr.data.api.DataModelAssist;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 控件值取自数据集: 数据集名, 列名和行号(从0开始).
 */
public class DataTableConfig implements XMLable {

    private String tableName;
    private String columnName;
    /**
     * Defaults to the first row; a negative or too large value makes createAttrResult return null
     * instead of failing.
     */
    private int rowIndex = 0;

    public DataTableConfig() {
    }

    public DataTableConfig(String tableName, String columnName, int rowIndex) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.rowIndex = rowIndex;
    }

    public String getTableDataName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * 计算数据集, 取这一列这一行的值; 没有时为null
     */
    public Object createAttrResult(Calculator calculator) {
        // Without both names nothing is executed.
        if (StringUtils.isEmpty(tableName) || StringUtils.isEmpty(columnName)) {
            return null;
        }
        try {
            // The dataset is executed through the given calculator on every call; a null model
            // gives null.
            DataModel dm = DataModelAssist.executeLiveDataModel(calculator, tableName);
            // Rows count from 0, so with 3 rows only rowIndex 0 to 2 give a value.
            if (dm == null || rowIndex < 0 || rowIndex >= dm.getRowCount()) {
                return null;
            }
            for (int i = 0; i < dm.getColumnCount(); i++) {
                // The model's column name is trimmed before comparing, but columnName is not; the
                // first match wins, and no match ends in null.
                if (StringUtils.equals(dm.getColumnName(i).trim(), columnName)) {
                    return dm.getValueAt(rowIndex, i);
                }
            }
        } catch (Exception e) {
            // Any failure while executing or reading the model is logged and gives null.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        // Other tags are ignored; missing attributes give null names and row 0.
        if (reader.isChildNode() && "TableDataConfig".equals(reader.getTagName())) {
            this.tableName = reader.getAttrAsString("tableName", null);
            this.columnName = reader.getAttrAsString("columnName", null);
            this.rowIndex = reader.getAttrAsInt("row", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("TableDataConfig");
        // Null names are left out, so they read back as null; row is always written.
        if (tableName != null) {
            writer.attr("tableName", tableName);
        }
        if (columnName != null) {
            writer.attr("columnName", columnName);
        }
        writer.attr("row", rowIndex).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The fields are two Strings and an int, so the field-by-field copy of Object.clone gives
        // a copy whose setters leave the original alone.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Compares all three settings, with null-safe comparison of the names.
        return obj instanceof DataTableConfig
                && StringUtils.equals(tableName, ((DataTableConfig) obj).tableName)
                && StringUtils.equals(columnName, ((DataTableConfig) obj).columnName)
                && rowIndex == ((DataTableConfig) obj).rowIndex;
    }
}
