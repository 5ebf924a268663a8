// Stand-in for the maker's row/column privilege control: the roles from which a row or column is hidden.
package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class ColumnRowPrivilegeControl extends PrivilegeControl {

    private int index = -1;

    public ColumnRowPrivilegeControl() {
    }

    public ColumnRowPrivilegeControl(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    protected void readAttributes(XMLableReader reader) {
        this.index = reader.getAttrAsInt("index", -1);
    }

    protected void writeAttributes(XMLPrintWriter writer) {
        writer.attr("index", index);
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((ColumnRowPrivilegeControl) o).index == index;
    }

    public int hashCode() {
        return super.hashCode() * 31 + index;
    }
}
