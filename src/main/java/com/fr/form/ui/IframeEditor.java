/*
 * Widget that embeds a page by address, with scroll flags and a parameter list. The src and the
 * two overflow flags go to the page config and to an Iframe XML tag. The parameters are saved
 * separately through StableXMLUtils and read back from a Parameters tag.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 网页框: 在控件里嵌入一个网页.
 */
public class IframeEditor extends Widget {

    private String src;
    /**
     * Both overflow flags default to true, matching the readXML defaults, and unlike src they are
     * always sent and written.
     */
    private boolean overflowx = true;
    private boolean overflowy = true;
    // The page's parameters (formulas allowed); a moved cell rewrites the references in them.
    private ParameterProvider[] parameters = new ParameterProvider[0];

    @Override
    public String getXType() {
        return "iframe";
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        // Null becomes an empty array, so parameters is never null and writeXML can test its
        // length directly.
        this.parameters = parameters == null ? new ParameterProvider[0] : parameters;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        if (src != null) {
            // src is omitted when null rather than sent as an empty value.
            jo.put("src", src);
        }
        jo.put("overflowx", overflowx);
        jo.put("overflowy", overflowy);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Iframe".equals(reader.getTagName())) {
            this.src = reader.getAttrAsString("src", null);
            this.overflowx = reader.getAttrAsBoolean("overflowx", true);
            this.overflowy = reader.getAttrAsBoolean("overflowy", true);
        } else if (reader.isChildNode() && "Parameters".equals(reader.getTagName())) {
            setParameters(StableXMLUtils.readParameters(reader));
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Iframe");
        if (src != null) {
            writer.attr("src", src);
        }
        writer.attr("overflowx", overflowx).attr("overflowy", overflowy).end();
        // An empty parameter list writes no Parameters tag, and reading a form without one keeps
        // the empty default.
        if (parameters.length > 0) {
            StableXMLUtils.writeParameters(writer, parameters);
        }
    }
}
