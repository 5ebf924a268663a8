/*
 * A multi-select drop-down that returns either an array or a string joined by a delimiter. It
 * tells the page which mode through its JSON and saves the choice in an RAAttr tag.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 下拉复选框: 可以多选, 值返回数组或用分隔符连接的字符串.
 */
public class ComboCheckBox extends ComboBox {

    private boolean returnString = false;
    private String delimiter = ",";

    @Override
    public String getXType() {
        return "combocheckbox";
    }

    @Override
    public boolean supportMultiple() {
        return true;
    }

    public boolean isReturnString() {
        return returnString;
    }

    public void setReturnString(boolean returnString) {
        this.returnString = returnString;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        // returnArray appears only in array mode and string mode leaves it out, while delimiter is
        // always sent.
        if (!returnString) {
            jo.put("returnArray", true);
        }
        jo.put("delimiter", delimiter);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "RAAttr".equals(reader.getTagName())) {
            // The saved isArray is the inverse of returnString; a missing attribute means array
            // mode, and a missing delimiter means a comma.
            this.returnString = !reader.getAttrAsBoolean("isArray", true);
            this.delimiter = reader.getAttrAsString("delimiter", ",");
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written, so returnString true with delimiter ; is saved as isArray false, which
        // readXML turns back into returnString true.
        writer.startTAG("RAAttr").attr("isArray", !returnString).attr("delimiter", delimiter).end();
    }
}
