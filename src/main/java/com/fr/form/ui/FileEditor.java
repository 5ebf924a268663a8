/*
 * File upload field that limits the accepted file types and the file size. It sends these limits
 * to the page as accept and maxSize and saves them in a FileAttr XML tag.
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
 * 文件上传控件: 允许的文件类型和大小(KB, 0为不限).
 */
public class FileEditor extends FieldEditor {

    /**
     * Null means no type restriction, so neither the config nor the XML carries accept.
     */
    private String allowTypes;
    /**
     * A value of 0 or any negative value leaves maxSize out of the config.
     */
    private int maxSize = 0;

    @Override
    public String getXType() {
        return "file";
    }

    public String getAllowTypes() {
        return allowTypes;
    }

    public void setAllowTypes(String allowTypes) {
        this.allowTypes = allowTypes;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        if (allowTypes != null) {
            jo.put("accept", allowTypes);
        }
        if (maxSize > 0) {
            jo.put("maxSize", maxSize);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FileAttr".equals(reader.getTagName())) {
            // Missing attributes reset the fields to null and 0, the same values they start with.
            this.allowTypes = reader.getAttrAsString("accept", null);
            this.maxSize = reader.getAttrAsInt("maxSize", 0);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("FileAttr");
        if (allowTypes != null) {
            writer.attr("accept", allowTypes);
        }
        // maxSize is always written, even when it is 0, while accept is written only when set.
        writer.attr("maxSize", maxSize).end();
    }
}
