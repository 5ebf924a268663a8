package com.fr.base.io;

import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLableReader;

import com.fr.base.TableData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common part of template books: the XML version the template was written with, the table
 * data by name, in the order they were put (kept in two lists, one name for each table data), and
 * the extra attributes (by XML tag, in the order added).
 */
public abstract class BaseBook implements IOFile, Cloneable {

    private XMLVersion xmlVersion;
    private Map<String, IOFileAttrMark> attrMarks = new LinkedHashMap<String, IOFileAttrMark>();
    private List<String> tableDataNameList = new ArrayList<String>();
    private List<TableData> tableDataList = new ArrayList<TableData>();

    public TableData getTableData(String name) {
        int index = tableDataNameList.indexOf(name);
        return index < 0 ? null : tableDataList.get(index);
    }

    public Iterator getTableDataNameIterator() {
        return new ArrayList<String>(tableDataNameList).iterator();
    }

    public void putTableData(String name, TableData tableData) {
        int index = tableDataNameList.indexOf(name);
        if (index >= 0) {
            tableDataList.set(index, tableData);
        } else {
            tableDataNameList.add(name);
            tableDataList.add(tableData);
        }
    }

    public boolean renameTableData(String oldName, String newName) {
        int index = tableDataNameList.indexOf(oldName);
        if (index < 0 || tableDataNameList.contains(newName)) {
            return false;
        }
        tableDataNameList.set(index, newName);
        return true;
    }

    public void removeTableData(String name) {
        int index = tableDataNameList.indexOf(name);
        if (index >= 0) {
            tableDataNameList.remove(index);
            tableDataList.remove(index);
        }
    }

    public void clearAllTableData() {
        tableDataNameList.clear();
        tableDataList.clear();
    }

    /**
     * The names of the table data, in the order they were put.
     */
    protected List<String> getTableDataNameList() {
        return tableDataNameList;
    }

    /**
     * The table data in the order they were put.
     */
    public List<TableData> getTableDataList() {
        return tableDataList;
    }

    public XMLVersion getXmlVersion() {
        return xmlVersion;
    }

    public void setXMLVersion(XMLVersion xmlVersion) {
        this.xmlVersion = xmlVersion;
    }

    public void addAttrMark(IOFileAttrMark mark) {
        if (mark != null) {
            attrMarks.put(mark.xmlTag(), mark);
        }
    }

    public <T extends IOFileAttrMark> T getAttrMark(String xmlTag) {
        return (T) attrMarks.get(xmlTag);
    }

    public void removeAttrMark(String xmlTag) {
        attrMarks.remove(xmlTag);
    }

    public Iterator<String> getAllMarkName() {
        return attrMarks.keySet().iterator();
    }

    /**
     * Reads an extra attribute element (one whose tag a registered kind answers).
     */
    protected boolean readAttrMark(XMLableReader reader) {
        IOFileAttrMark mark = com.fr.base.iofile.IOFileAttrMarkManager.createAttrMark(reader.getTagName());
        if (mark == null) {
            return false;
        }
        reader.readXMLObject(mark);
        addAttrMark(mark);
        return true;
    }

    protected void writeAttrMarks(XMLPrintWriter writer) {
        for (IOFileAttrMark mark : attrMarks.values()) {
            mark.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        BaseBook c = (BaseBook) super.clone();
        c.attrMarks = new LinkedHashMap<String, IOFileAttrMark>(attrMarks);
        // the clone has lists of its own holding the same table data
        c.tableDataNameList = new ArrayList<String>(tableDataNameList);
        c.tableDataList = new ArrayList<TableData>(tableDataList);
        return c;
    }
}
