/*
 * Field editor backed by a dictionary of model/view pairs, translating between the stored (model)
 * value and the shown (view) value. Both lookups push the session's original parameters and the
 * request's dependence values onto the calculator. They then walk the dictionary entries,
 * comparing values as text from toJSONString, and pop the namespaces again in a finally block.
 * With customData on, a value found nowhere in the dictionary is kept; otherwise it becomes null.
 * The directEdit, customData and removeRepeat flags go to the page config and to XML.
 */
package com.fr.form.ui;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 带数据字典, 并且可以直接输入字典以外的值(自定义值)的控件.
 */
public abstract class DictContainedCustomWriteAbleEditor extends FieldEditor implements DictionaryContainer {

    protected Dictionary dictionary;
    protected Map dependenceMap;
    /**
     * These defaults (true, false, false) match the XML read defaults, so a missing tag leaves a
     * fresh widget unchanged.
     */
    private boolean directEdit = true;
    private boolean customData = false;
    private boolean removeRepeat = false;

    @Override
    public Dictionary getDictionary() {
        return dictionary;
    }

    @Override
    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public boolean isDirectEdit() {
        return directEdit;
    }

    public void setDirectEdit(boolean directEdit) {
        this.directEdit = directEdit;
    }

    /**
     * 是否允许字典以外的值
     */
    public boolean isCustomData() {
        return customData;
    }

    public void setCustomData(boolean customData) {
        this.customData = customData;
    }

    public Map getDependenceMap() {
        return dependenceMap;
    }

    public void setDependenceMap(Map dependenceMap) {
        this.dependenceMap = dependenceMap;
    }

    /**
     * 计算字典前压入会话的原始参数和网页端送来的依赖控件值
     *
     * @return 压入的命名空间, 用完交给removeParameterAndDependenceNameSpaces
     */
    protected List addParameterAndDependenceNameSpaces(Calculator cal, SessionProvider session, HttpServletRequest req) {
        // Returns the pushed namespaces in push order; the caller must pass this list back to
        // removeParameterAndDependenceNameSpaces, or they stay on the calculator.
        List nameSpaces = new ArrayList();
        // Without a session only the dependence namespace is pushed, so the list holds one element
        // instead of two.
        if (session != null) {
            ParameterMapNameSpace parameters = ParameterMapNameSpace.create(session.getOriginalParameterMap());
            cal.pushNameSpace(parameters);
            nameSpaces.add(parameters);
        }
        // A blank or absent dependence parameter yields an empty namespace, which is still pushed.
        FieldEditor.DependenceNameSpace dependence = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));
        cal.pushNameSpace(dependence);
        nameSpaces.add(dependence);
        return nameSpaces;
    }

    protected void removeParameterAndDependenceNameSpaces(Calculator cal, List nameSpaces) {
        if (nameSpaces == null) {
            return;
        }
        // Removes the namespaces in reverse of push order, dependence first, then parameters.
        for (int i = nameSpaces.size() - 1; i >= 0; i--) {
            cal.removeNameSpace((com.fr.stable.script.NameSpace) nameSpaces.get(i));
        }
    }

    /**
     * 在字典里找与val相同的实际值或显示值, 返回对应的实际值; 允许自定义值时找不到就返回val本身
     */
    protected Object checkTargetModel(Object val, Calculator cal, TemplateSessionIDInfo sessionInfo, HttpServletRequest req, Dictionary dict) {
        // With no dictionary nothing can match, so the result depends only on customData.
        if (dict == null) {
            return customData ? val : null;
        }
        List nameSpaces = addParameterAndDependenceNameSpaces(cal, sessionInfo, req);
        try {
            dict.reset();
            Iterator it = dict.entrys(cal);
            while (it.hasNext()) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                // Matches on either side as text. With an entry whose model is "1" and view is
                // "North", the input "North" or "1" both return the entry's own model object.
                if (ComparatorUtils.equals(toJSONString(mv.getModel()), toJSONString(val))
                        || ComparatorUtils.equals(toJSONString(mv.getView()), toJSONString(val))) {
                    return mv.getModel();
                }
            }
        } catch (Exception e) {
            // Errors from the dictionary are logged and fall through to the not-found result.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            // Runs on every path, including the early return inside the loop.
            removeParameterAndDependenceNameSpaces(cal, nameSpaces);
        }
        return customData ? val : null;
    }

    @Override
    public Object getViewValue(Object modelValue, Calculator calculator, TemplateSessionIDInfo sessionIDInfo, HttpServletRequest request) {
        // With no dictionary, the model value is also the view value.
        if (dictionary == null) {
            return modelValue;
        }
        List nameSpaces = addParameterAndDependenceNameSpaces(calculator, sessionIDInfo, request);
        try {
            dictionary.reset();
            Iterator it = dictionary.entrys(calculator);
            while (it.hasNext()) {
                Dictionary.MV mv = (Dictionary.MV) it.next();
                // Only the model side is compared here; the first entry whose model text equals
                // the input supplies the view.
                if (ComparatorUtils.equals(toJSONString(mv.getModel()), toJSONString(modelValue))) {
                    return mv.getView();
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            removeParameterAndDependenceNameSpaces(calculator, nameSpaces);
        }
        // Unmatched values and lookup errors fall back to showing the model value itself, whatever
        // customData is.
        return modelValue;
    }

    @Override
    public Object getModuleValue(Object viewValue, Calculator calculator, TemplateSessionIDInfo sessionIDInfo, HttpServletRequest request) {
        // This view-to-model direction also accepts model values, since checkTargetModel compares
        // both sides.
        return checkTargetModel(viewValue, calculator, sessionIDInfo, request, dictionary);
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        // Only values that differ from the field defaults are put into the config.
        if (!directEdit) {
            jo.put("directEdit", false);
        }
        if (customData) {
            jo.put("customData", true);
        }
        return jo;
    }

    /**
     * 读取"能否直接编辑"的设置
     */
    protected void readDirectEditXML(XMLableReader reader) {
        // Both flags share the DirectEdit tag; missing attributes fall back to the field defaults.
        this.directEdit = reader.getAttrAsBoolean("directEdit", true);
        this.customData = reader.getAttrAsBoolean("customData", false);
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("DirectEdit".equals(tagName)) {
                readDirectEditXML(reader);
            } else if ("RemoveRepeat".equals(tagName)) {
                this.removeRepeat = reader.getAttrAsBoolean("value", false);
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // DirectEdit is always written, but RemoveRepeat only when true, mirroring the readXML
        // default of false.
        writer.startTAG("DirectEdit").attr("directEdit", directEdit).attr("customData", customData).end();
        if (removeRepeat) {
            writer.startTAG("RemoveRepeat").attr("value", true).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof DictContainedCustomWriteAbleEditor && super.equals(obj)
                && directEdit == ((DictContainedCustomWriteAbleEditor) obj).directEdit
                && customData == ((DictContainedCustomWriteAbleEditor) obj).customData
                && removeRepeat == ((DictContainedCustomWriteAbleEditor) obj).removeRepeat;
    }
}
