// Stand-in for the maker's tree data set: another data set whose rows form a tree through an id
// column (mark field) and a parent id column (parent mark field).
package com.fr.data.impl;

import com.fr.data.AbstractTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The data model is the original data set's model as it is; the tree is built from it by
 * RecursionDataModel with the columns named here.
 */
public class RecursionTableData extends AbstractTableData {

    private String originalTableDataName;
    private String markFieldName;
    private int markFieldIndex = -1;
    private String parentmarkFieldName;
    private String parentmarkFields;

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public void setOriginalTableDataName(String originalTableDataName) {
        this.originalTableDataName = originalTableDataName;
    }

    public String getMarkFieldName() {
        return markFieldName;
    }

    public void setMarkFieldName(String markFieldName) {
        this.markFieldName = markFieldName;
    }

    public int getMarkFieldIndex() {
        return markFieldIndex;
    }

    public void setMarkFieldIndex(int markFieldIndex) {
        this.markFieldIndex = markFieldIndex;
    }

    public String getParentmarkFieldName() {
        return parentmarkFieldName;
    }

    public void setParentmarkFieldName(String parentmarkFieldName) {
        this.parentmarkFieldName = parentmarkFieldName;
    }

    /**
     * The parent mark column as an index string.
     */
    public String getParentmarkFields() {
        return parentmarkFields;
    }

    public void setParentmarkFields(String parentmarkFields) {
        this.parentmarkFields = parentmarkFields;
    }

    public DataModel createDataModel(Calculator calculator) {
        return new NameTableData(originalTableDataName).createDataModel(calculator);
    }

    /** The parameters of the original data set. */
    public ParameterProvider[] getParameters(Calculator calculator) {
        return new NameTableData(originalTableDataName).getParameters(calculator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "RecursionAttr".equals(reader.getTagName())) {
            this.originalTableDataName = reader.getAttrAsString("original", null);
            this.markFieldName = reader.getAttrAsString("markFieldName", null);
            this.markFieldIndex = reader.getAttrAsInt("markFieldIndex", -1);
            this.parentmarkFieldName = reader.getAttrAsString("parentMarkFieldName", null);
            this.parentmarkFields = reader.getAttrAsString("parentMarkFields", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RecursionAttr");
        if (originalTableDataName != null) {
            writer.attr("original", originalTableDataName);
        }
        if (markFieldName != null) {
            writer.attr("markFieldName", markFieldName);
        }
        writer.attr("markFieldIndex", markFieldIndex);
        if (parentmarkFieldName != null) {
            writer.attr("parentMarkFieldName", parentmarkFieldName);
        }
        if (parentmarkFields != null) {
            writer.attr("parentMarkFields", parentmarkFields);
        }
        writer.end();
    }
}
