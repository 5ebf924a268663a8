// Stand-in for the maker's stable library (com.fr.stable.ColumnRowGroup): written from this project's callers.
package com.fr.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list of cells whose values are taken one per row of a submission. */
public class ColumnRowGroup implements XMLable, ColumnRowRelated, java.io.Serializable {

    public static final String XML_TAG = "ColumnRowGroup";

    private List<ColumnRow> list = new ArrayList<ColumnRow>();

    public ColumnRowGroup() {
    }

    public ColumnRowGroup(ColumnRow[] crs) {
        if (crs != null) {
            list.addAll(Arrays.asList(crs));
        }
    }

    public int getSize() {
        return list.size();
    }

    public ColumnRow getColumnRow(int index) {
        return list.get(index);
    }

    public ColumnRow[] getRelatedColumnRows() {
        return list.toArray(new ColumnRow[list.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            list.clear();
        }
        if (reader.isChildNode() && "ColumnRow".equals(reader.getTagName())) {
            list.add(ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (ColumnRow cr : list) {
            writer.startTAG("ColumnRow").attr("column", cr.getColumn()).attr("row", cr.getRow()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ColumnRowGroup g = (ColumnRowGroup) super.clone();
        g.list = new ArrayList<ColumnRow>(list);
        return g;
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRowGroup && ((ColumnRowGroup) o).list.equals(list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    public String toString() {
        return list.toString();
    }
}
