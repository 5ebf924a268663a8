/*
 * Abstract base for field editors whose options come from a Dictionary and whose default value
 * comes from a ValueInitializer, with optional removal of repeated options. createValueResult
 * builds the default value and the option list into a cached JSON object, joData. createJSONConfig
 * later attaches that object as "controlAttr", so the attribute appears in the config only after
 * joData has been built. createJSONData walks the dictionary entries to produce value/text rows,
 * either with request and parameter name spaces pushed onto the calculator or with the calculator
 * as given. XML reading and writing cover the repeat flag, the dictionary and the default-value
 * node.
 */
package com.fr.form.ui;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.concept.data.MultiSelectable;
import com.fr.form.ui.concept.data.ValueInitializer;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class WriteUnableRepeatEditor extends FieldEditor implements DictionaryContainer, DataControl, MultiSelectable {
    /**
     * True by default; writeXML emits noRepeat only when this is false, so a missing node reads
     * back as true.
     */
    private boolean removeRepeat = true;
    /**
     * When null, no option rows are produced and the dependence list is empty.
     */
    protected Dictionary model;
    /**
     * Held for callers and compared by reference in equals.
     */
    private Map dependenceMap = null;
    /**
     * Created lazily and reused across calls; a stored "data" entry lets later calls skip
     * requerying a dictionary that has no dependencies.
     */
    private JSONObject joData;
    /**
     * Left null until needed; the value methods and writeXML replace null with an empty
     * WidgetValue.
     */
    protected ValueInitializer widgetValue;

    /**
     * 是否去除重复值.
     * @return true, 不重复
     */
    @Override
    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    /**
     * 设置是否重复判定.
     * @param removeRepeat 是否检查重复，true，不重复.
     */
    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    /**
     * 设置字典
     * @param m 字典对象
     */
    @Override
    public void setDictionary(Dictionary m) {
        this.model = m;
    }

    /**
     * 获取字典
     * @return 字典对象
     */
    @Override
    public Dictionary getDictionary() {
        return this.model;
    }

    /**
     * 设置默认值
     */
    @Override
    public void setWidgetValue(ValueInitializer widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * 默认值
     * @return  默认值
     */
    @Override
    public ValueInitializer getWidgetValue() {
        return this.widgetValue;
    }

    /**
     * 返回值的依赖
     * @return 依赖
     */
    @Override
    public String[] dependence(CalculatorProvider cp) {
        // Returns an empty array rather than null, so callers can test its length directly.
        return this.model == null ? new String[0] : this.model.dependence(cp);
    }

    @Override
    public Map getDependenceMap() {
        return this.dependenceMap;
    }

    @Override
    public void setDependenceMap(Map map) {
        this.dependenceMap = map;
    }

    @Override
    public boolean hasDataOnInit() {
        return true;
    }

    /**
     * 把控件名对应的默认值和数据写入结果
     */
    @Override
    public void createValueResult(CalculatorProvider cp, JSONObject jo) {
        if(widgetValue == null){
            setWidgetValue(new WidgetValue());
        }
        // Null results stay null here; anything else is converted with Utils.objectToString.
        String defaultValue = parseDefaultValue(widgetValue.executeResult(cp));
        try {
            JSONObject jsonObject = createJSONDataByDefaultValue(defaultValue, cp);
            if (widgetName != null) {
                // Stored under the upper-cased widget name; with a null name nothing is added,
                // though joData is still updated. Exceptions are logged and swallowed.
                jo.put(widgetName.toUpperCase(), jsonObject);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public String parseDefaultValue(Object defaultValue) {
        return defaultValue != null ? Utils.objectToString(defaultValue) : null;
    }

    /**
     * 获取默认值
     */
    @Override
    public String getDataBindDefaultValue(CalculatorProvider cp){
        if(widgetValue == null){
            setWidgetValue(new WidgetValue());
        }
        Object defaultValue = widgetValue.executeResult(cp);
        // Unlike createValueResult, this converts with toString rather than Utils.objectToString.
        return defaultValue != null ? defaultValue.toString() : null;
    }

    @Override
    public abstract boolean supportMultiple();

    protected JSONObject createJSONDataByDefaultValue(Object defaultValue, CalculatorProvider calculator) throws Exception {
        if (joData == null) {
            joData = JSONObject.create();
        }

        // A null default is stored as an empty string.
        joData.put("value", defaultValue == null ? "" : defaultValue);

        // Reuses cached rows when there is no dictionary, or when rows exist and the dictionary
        // has no dependencies. For example, the first call builds "data" and a second call with
        // zero dependencies returns it unchanged. Dependent dictionaries are requeried on every
        // call.
        if (model == null || (joData.has("data") && dependence(calculator).length == 0)) {
            return joData;
        }

        // A fresh array replaces any earlier rows rather than appending to them.
        JSONArray dataArray = new JSONArray(new ArrayList());
        createJSONData(calculator, dataArray);
        joData.put("data", dataArray);
        return joData;
    }

    /**
     * 下拉框列表
     * @param session_id  session
     * @param calculator 在参数组成的
     * @param req        请求
     * @return json数组
     */
    @Override
    public JSONArray createJSONData(SessionProvider session_id, Calculator calculator, HttpServletRequest req) throws Exception {
        // Rows from the superclass come first; dictionary rows are appended after them.
        JSONArray dataArray = super.createJSONData(session_id, calculator, req);
        if (model == null) {
            return dataArray;
        }
        ParameterMapNameSpace mapNameSpace = ParameterMapNameSpace.create(session_id.getOriginalParameterMap());
        FieldEditor.DependenceNameSpace dependenceNameSpace = new FieldEditor.DependenceNameSpace(WebUtils.getHTTPRequestParameter(req, "dependence"));

        // The original parameter map and the request's "dependence" values are visible while the
        // dictionary is evaluated, then removed so the calculator returns to its prior name
        // spaces.
        calculator.pushNameSpace(mapNameSpace);
        calculator.pushNameSpace(dependenceNameSpace);
        createJSONData(calculator, dataArray);
        calculator.removeNameSpace(dependenceNameSpace);
        calculator.removeNameSpace(mapNameSpace);

        return dataArray;
    }

    public void createJSONData(CalculatorProvider cp, JSONArray dataArray) throws Exception {
        // Requires a non-null model; both callers check this first. The model is reset before
        // entries are read.
        model.reset();

        Calculator cal = (Calculator) cp.asInstance();

        Iterator<Dictionary.MV> it = model.entrys(cal);
        List<Dictionary.MV> distinctList = new ArrayList<>();

        while (it.hasNext()) {
            Dictionary.MV mv = it.next();
            String value = FieldEditor.toJSONString(mv.getModel());
            String text = FieldEditor.toJSONString(mv.getView());
            // Entries with empty display text are skipped entirely, whatever their value.
            if (StringUtils.isNotEmpty(text)) {
                if (isRemoveRepeat()) {
                    // Duplicates are judged by MV equality through a linear List.contains scan,
                    // not by the value or text strings.
                    if (!distinctList.contains(mv)) {
                        dataArray.put(JSONObject.create().put("value", value).put("text", text));
                        distinctList.add(mv);
                    }
                } else {
                    dataArray.put(JSONObject.create().put("value", value).put("text", text));
                }
            }
        }
    }

    /**
     * 前台页面需 JS 渲染的控件
     */
    @Override
    public JSONObject createJSONConfig(Repository session_id, Calculator calculator, NodeVisitor nodeVisitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(session_id, calculator, nodeVisitor);
        // Only a true flag is sent; when the flag is false, the key is left out.
        if (isRemoveRepeat()) {
            jo.put("norepeat", true);
        }
        String[] dependence = this.dependence(calculator);
        // controlAttr appears only after joData has been built. widgetExeDependence joins the
        // default value's dependencies with the dictionary's.
        if (joData != null) {
            jo.put("controlAttr", joData);
            jo.put("widgetExeDependence", ArrayUtils.addAll(widgetValue.dependence(calculator), dependence));
        }
        // An empty dependence list is left out rather than sent as an empty array.
        if (!ArrayUtils.isEmpty(dependence)) {
            jo.put("dependence", dependence);
        }
        return jo;
    }

    @Override
    public Object getViewValue(Object modelValue, Calculator calculator, TemplateSessionIDInfo sessionIDInfo, HttpServletRequest request) {
        // Model/view conversion is not supported by this editor family, and both methods always
        // throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getModuleValue(Object viewValue, Calculator calculator, TemplateSessionIDInfo sessionIDInfo,
                                 HttpServletRequest request) {
        throw new UnsupportedOperationException();
    }

    /**
     * 读取XML文档
     * @param reader xml读取流
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads its own nodes first; this method then handles only the nodes listed
        // below.
        super.readXML(reader);
        String tag = reader.getTagName();

        if (reader.isCharacters()) {
            if ("noRepeat".equals(tag)) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other content
                // turns repeat removal off.
                setRemoveRepeat(Boolean.valueOf(reader.getContent()));
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tag.equals("Dictionary")) {
                model = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("widgetValue".equals(tagName)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("text".equals(tagName)) {
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if ("databinding".equals(tagName)) {
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

    /**
     *  写xml文档
     * @param writer xml写流
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Writing only the false case matches the default of true used when reading.
        if (!removeRepeat) {
            writer.startTAG("noRepeat").textNode(String.valueOf(removeRepeat)).end();
        }

        if (this.model != null) {
            GeneralXMLTools.writeXMLable(writer, this.model, "Dictionary");
        }

        // 默认值节点总是写出
        if (widgetValue == null) {
            widgetValue = new WidgetValue();
        }
        widgetValue.writeXML(writer);
    }

    /**
     * 重载判断.
     * @param obj 相同的类
     * @return true, 相等
     */
    @Override
    public boolean equals(Object obj) {
        // Equality needs the same dependence map instance, the superclass's equality and equal
        // dictionaries.
        return obj instanceof WriteUnableRepeatEditor && this.dependenceMap == ((WriteUnableRepeatEditor) obj).dependenceMap &&
                super.equals(obj) &&
                ComparatorUtils.equals(this.model, ((WriteUnableRepeatEditor) obj).model);
    }
}
