// Stand-in for the maker's named data set reference: stands for the data set of that name in the
// template, or else on the server.
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.AbstractTableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.NameReference;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

public class NameTableData extends AbstractTableData implements NameReference {

    private String name;

    public NameTableData() {
    }

    public NameTableData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The server data set of this name, or null.
     */
    public TableData getTableData() {
        return name == null ? null : DatasourceManager.getProviderInstance().getTableData(name);
    }

    /**
     * The data set of this name in the calculation's table data source, else the server one.
     */
    public TableData createTableData(Calculator calculator) {
        if (name == null) {
            return null;
        }
        if (calculator != null) {
            Object source = calculator.getAttribute(TableDataSource.KEY);
            if (source instanceof TableDataSource) {
                TableData td = ((TableDataSource) source).getTableData(name);
                if (td != null) {
                    return td;
                }
            }
        }
        return getTableData();
    }

    /**
     * The model of the data set this name stands for; the empty model when there is none.
     */
    public DataModel createDataModel(Calculator calculator) {
        TableData td = createTableData(calculator);
        return td == null ? DataModel.EMPTY_DATAMODEL : td.createDataModel(calculator);
    }

    /**
     * The parameters of the data set this name stands for; none when there is no such data set.
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        TableData td = createTableData(calculator);
        return td == null || td == this ? new ParameterProvider[0] : td.getParameters(calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
            this.name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(name).end();
    }

    public boolean equals(Object o) {
        return o instanceof NameTableData && Objects.equals(name, ((NameTableData) o).name);
    }

    public int hashCode() {
        return Objects.hashCode(name);
    }

    public String toString() {
        return name;
    }
}
