/*
 * Base for editable widgets. It adds the allow-blank rule with its error message, shared helpers
 * for text conversion and request checks, and a namespace that exposes dependent widget values to
 * formulas. The blank rule flows into the page config and into an allowBlank XML tag, both written
 * only when blank values are forbidden. DependenceNameSpace parses a JSON object from the request
 * once, upper-casing its keys, and answers later variable lookups from that map.
 */
package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 可以编辑值的控件: 能否为空, 出错提示.
 */
public abstract class FieldEditor extends Widget {

    /**
     * True by default; the error message is only used when this is false.
     */
    private boolean allowBlank = true;
    private String errorMessage;

    /**
     * 字典的实际值, 显示值转为输出到网页的文本
     */
    public static String toJSONString(Object value) {
        // Null maps to StringUtils.EMPTY, so in dictionary lookups null matches entries whose text
        // is that constant.
        return value == null ? StringUtils.EMPTY : GeneralUtils.objectToString(value);
    }

    @Override
    public boolean isEditor() {
        return true;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 页面加载时是否就要取数据
     */
    public boolean hasDataOnInit() {
        return false;
    }

    /**
     * 这次请求是否要重新取数据(reload=true)
     */
    public boolean isReloadData(HttpServletRequest req) {
        // Case-insensitive, so "TRUE" or "True" both count; a missing parameter or any other text
        // gives false.
        return "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"));
    }

    @Override
    public String[] supportedEvents() {
        return new String[]{"afterinit", "afteredit", "beforeedit", "stopedit", "change"};
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        if (!allowBlank) {
            // errorMsg is sent only alongside allowBlank false, and only when it is non-empty.
            jo.put("allowBlank", false);
            if (StringUtils.isNotEmpty(errorMessage)) {
                jo.put("errorMsg", errorMessage);
            }
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "allowBlank".equals(reader.getTagName())) {
            // These read defaults match the field defaults, so an absent tag means blank is
            // allowed and there is no message.
            this.allowBlank = reader.getAttrAsBoolean("value", true);
            this.errorMessage = reader.getAttrAsString("errorMessage", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!allowBlank) {
            writer.startTAG("allowBlank").attr("value", false);
            // Unlike the config, an empty message is still written here; only null is skipped.
            if (errorMessage != null) {
                writer.attr("errorMessage", errorMessage);
            }
            writer.end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FieldEditor && super.equals(obj)
                && allowBlank == ((FieldEditor) obj).allowBlank
                && ComparatorUtils.equals(errorMessage, ((FieldEditor) obj).errorMessage);
    }

    /**
     * 网页端送来的依赖控件的值: {"控件名":"值",...}, 控件名不区分大小写.
     */
    public static class DependenceNameSpace extends AbstractNameSpace {

        /**
         * Keys are stored upper-cased, e.g. "area" becomes "AREA", to make lookups
         * case-insensitive.
         */
        private final Map<String, Object> values = new HashMap<String, Object>();

        public DependenceNameSpace(String dependence) {
            // Blank input leaves the map empty, so every lookup returns null.
            if (StringUtils.isBlank(dependence)) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(dependence);
                Iterator it = jo.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    values.put(key.toUpperCase(), jo.get(key));
                }
            } catch (JSONException e) {
                // Malformed JSON is logged, not thrown; any keys stored before the failure stay in
                // the map.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        @Override
        public Object getVariable(Object var, CalculatorProvider cal) {
            if (var == null) {
                return null;
            }
            String name = var.toString();
            // A leading $ is stripped, so "$area", "area" and "AREA" all find the value stored
            // under "AREA".
            if (name.startsWith("$")) {
                name = name.substring(1);
            }
            return values.get(name.toUpperCase());
        }
    }
}
