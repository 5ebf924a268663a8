// Stand-in for the maker's tree widget settings: multiple selection, loading on demand, leaves only,
// full path as the value.
package com.fr.data.impl;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class TreeAttr implements XMLable {

    public static final String XML_TAG = "TreeAttr";

    private boolean multipleSelection;
    private boolean ajax = true;
    private boolean selectLeafOnly;
    private boolean returnFullPath;

    public TreeAttr() {
    }

    public TreeAttr(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isSelectLeafOnly() {
        return selectLeafOnly;
    }

    public void setSelectLeafOnly(boolean selectLeafOnly) {
        this.selectLeafOnly = selectLeafOnly;
    }

    public boolean isReturnFullPath() {
        return returnFullPath;
    }

    public void setReturnFullPath(boolean returnFullPath) {
        this.returnFullPath = returnFullPath;
    }

    /**
     * Reads the attributes of the current TreeAttr element.
     */
    public void readXML(XMLableReader reader) {
        this.multipleSelection = reader.getAttrAsBoolean("multipleSelection", false);
        this.ajax = reader.getAttrAsBoolean("ajax", true);
        this.selectLeafOnly = reader.getAttrAsBoolean("selectLeafOnly", false);
        this.returnFullPath = reader.getAttrAsBoolean("returnFullPath", false);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("multipleSelection", multipleSelection).attr("ajax", ajax)
                .attr("selectLeafOnly", selectLeafOnly).attr("returnFullPath", returnFullPath).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
