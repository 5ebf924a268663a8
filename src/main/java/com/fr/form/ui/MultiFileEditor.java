/*
 * File field that also limits how many files can be uploaded. The limit is sent as maxlength and
 * saved in a MultiFileAttr tag after the FileEditor settings.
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
 * 可以上传多个文件的控件, maxLength限制文件个数(-1不限).
 */
public class MultiFileEditor extends FileEditor {

    /**
     * -1 is the unlimited default; 0 and negative values are left out of the config, but any
     * value, -1 included, is saved in XML.
     */
    private int maxLength = -1;

    @Override
    public String getXType() {
        return "multifile";
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        if (maxLength > 0) {
            // The config key is lower-case maxlength, while the XML attribute is maxLength.
            jo.put("maxlength", maxLength);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "MultiFileAttr".equals(reader.getTagName())) {
            // A missing attribute restores the -1 default.
            this.maxLength = reader.getAttrAsInt("maxLength", -1);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("MultiFileAttr").attr("maxLength", maxLength).end();
    }
}
