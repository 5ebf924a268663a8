/*
 * Backs a drop-down list whose options come from a dictionary and whose default value comes from a
 * ValueInitializer. createValueResult evaluates the default, builds a control-data object holding
 * the value and a first option list, and keeps it in joData. createJSONConfig then attaches that
 * object as controlAttr and clears it, so the two must run in that order for one render. Pages of
 * options requested by the browser go through createJSONData, which reads the start, limit and
 * filter parameters and passes the dictionary to a lazily created DataFilter. readXML and writeXML
 * persist the dictionary and the default value.
 */
package com.fr.form.ui;

import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.form.data.DataBinding;
import com.fr.form.ui.concept.data.MultiSelectable;
import com.fr.form.ui.concept.data.ValueInitializer;
import com.fr.form.ui.filter.ComboBoxDataFilter;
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
import com.fr.ui.DataFilter;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * 普通下拉框.
 */
public class ComboBox extends DictContainedCustomWriteAbleEditor implements DataControl , MultiSelectable{
    protected ValueInitializer widgetValue;
	/**
	 * 下拉列表默认会显示500条数据
	 */
	private int defaultLimit = 500;

	protected boolean previewLimitData = false;
	/**
	 * Created on first use by createDataFilterIfNeed and reused for later requests.
	 */
	private DataFilter dataFilter;

	@Override
	public Map getDependenceMap() {
		return dependenceMap;
	}

	@Override
	public void setDependenceMap(Map dependenceMap) {
		this.dependenceMap = dependenceMap;
	}

	/**
	 * When true, isReloadData reports a reload without checking the request.
	 */
	private boolean alwaysReload = false;

	public ComboBox() {
	}

	@Override
	public String getXType() {
		return "combo";
	}

    @Override
    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

	@Override
	public void setWidgetValue(ValueInitializer widgetValue) {
		this.widgetValue = widgetValue;
	}

	@Override
	public ValueInitializer getWidgetValue() {
		return this.widgetValue;
	}

	/**
	 * 得到当前的数据过滤器
	 *
	 * @return 数据过滤器
	 */
	public DataFilter createDataFilterIfNeed() {
		if (dataFilter == null) {
			// Subclasses choose the filter type by overriding createDataFilter, which runs only
			// while the field is still null.
			dataFilter = createDataFilter();
		}

		return dataFilter;
	}

	protected DataFilter createDataFilter() {
		return new ComboBoxDataFilter();
	}

	@Override
	public String[] dependence(CalculatorProvider cal) {
		// A HashSet merges the names from the default value and the dictionary, dropping
		// duplicates, so the returned order is unspecified.
		Set<String> dependenceSet = new HashSet<String>();

		Collections.addAll(dependenceSet,
				                  widgetValue == null ? new String[0] : widgetValue.dependence(cal));
		Collections.addAll(dependenceSet,
				                  dictionary == null ? new String[0] : dictionary.dependence(cal));

		//这里肯定都是string数据
		return dependenceSet.toArray(new String[dependenceSet.size()]);
	}

	// 控件对象是否支持多值
	@Override
	public boolean supportMultiple(){
		return false;
	}

	/**
	 * Holds the control data from the last createValueResult until createJSONConfig reads and
	 * clears it.
	 */
	private JSONObject joData;

	/**
	 * 根据默认值创建JSONData
	 *
	 * @param defaultValue 默认值
	 * @throws Exception 异常
	 */
	private JSONObject createJSONDataByDefaultValue(Object defaultValueOperator, Object defaultValue, CalculatorProvider cal) throws Exception {
		// The field is reassigned on every call, so an earlier result that createJSONConfig has
		// not read yet is replaced.
		joData = JSONObject.create();

		//普通下拉框也要加入controlAttr的value属性
		joData.put("value", defaultValue == null ? StringUtils.EMPTY : defaultValue);
		// With no default operator, an empty operator string or no dictionary, only the value is
		// returned and no option list is built.
		if(defaultValueOperator == null
				|| defaultValueOperator.toString().length() == 0
				|| this.dictionary == null) {
			return joData;
		}
		JSONArray data = new JSONArray(new ArrayList());
		int limitNum = this.defaultLimit;
		boolean isDefaultValueExist = false;
		dictionary.reset();
		Calculator c = (Calculator) cal.asInstance();
		Iterator iterator = dictionary.entrys(c);
		Set set = new HashSet();
		int moreLimitNum = 1;
		int i = 0;
		while (iterator.hasNext()) {
			Dictionary.MV mv = (Dictionary.MV) iterator.next();
			//超过下拉框展示数量的限制
			if (i >= limitNum && isDefaultValueExist) { 
				if (moreLimitNum == 0) {
					break;
				}
				moreLimitNum--;
			}
			Object model = mv.getModel(), view = mv.getView();
			// The default is matched against the model or the view before the empty-text check, so
			// an entry with empty text can still mark the default as found.
			if(ComparatorUtils.equals(defaultValueOperator, model)
					|| ComparatorUtils.equals(defaultValueOperator, view)) {
				isDefaultValueExist = true;
			}
			// Entries whose view gives an empty JSON string are left out of the list.
			if(StringUtils.isEmpty(FieldEditor.toJSONString(view))) {
				continue;
			}
			if (isRemoveRepeat()) {
				// Duplicates are found by MV equality in a HashSet, so only the first of several
				// equal entries is sent.
				if (!set.contains(mv)) {
					set.add(mv);
					data.put(JSONObject.create().put("value", mv.getModel()).put("text", view));
					i++;
				}
			} else {
				data.put(JSONObject.create().put("value", mv.getModel()).put("text", view));
				i++;
			}
		}
		joData.put("data", data);
		return this.joData;
	}

    /**
     * 创建前台的JSON控件数据.
     * @param sessionIothing session提供者
     * @param cal 计算器
     * @param req req 参数
     * @return json数据 用于填充web控件
     * @throws Exception 异常
     */
    @Override
    public JSONArray createJSONData(SessionProvider sessionIothing, Calculator cal, HttpServletRequest req) throws Exception {
        // The request supplies the page start, the page size and the filter text; the filter may
        // also arrive under the name filter.
        String startIndex = WebUtils.getHTTPRequestParameter(req, "startIndex");
        String limitIndex = WebUtils.getHTTPRequestParameter(req, "limitIndex");
        //这里为了兼容老版本还是支持dataFilter
        String dataFilter = WebUtils.getHTTPRequestParameter(req, new String[]{"dataFilter", "filter"});

		// 直接在后台创建起始点和数据限制
		int startInd = 0;
		int limitInd = 0;
		// Parsing stops at the first failure. If startIndex parses and limitIndex does not, the
		// start is kept and the limit stays 0; if startIndex fails, both stay 0.
		try {
			startInd = Integer.parseInt(startIndex);
			limitInd = Integer.parseInt(limitIndex);
		} catch (Exception e) {
			// 参数缺失或非法时保持已有值
		}

		JSONArray jsonData = super.createJSONData(sessionIothing, cal, req);

		// Without a dictionary, the superclass data is returned as it is.
		if (this.dictionary == null) {
			return jsonData;
		}

        // 传递参数和依赖信息，保持计算环境
        List returnList = addParameterAndDependenceNameSpaces(cal, sessionIothing, req);

        filterAndPutData(cal, jsonData, limitInd, startInd, dataFilter);

        // 删除所有计算相关的Parameter和NameSpace
        removeParameterAndDependenceNameSpaces(cal, returnList);

        return jsonData;
    }

	@Override
	public boolean isReloadData(HttpServletRequest req) {
		return alwaysReload || "true".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "reload"));
	}

	protected void filterAndPutData(Calculator cal, JSONArray jsonData, int limitInd, int startInd, String dataFilter) throws Exception {
		// The filter takes the start before the limit, the reverse of this method's parameter
		// order. It also receives the repeat-removal flag and the dictionary.
		createDataFilterIfNeed().filterAndPutData(cal, jsonData, startInd, limitInd, dataFilter, isRemoveRepeat(), dictionary, null);
	}

    /**
     * 创建控件属性，该方法由HttpWriteAble接口调用。
     * 在Dialog中会调用创建默认值
     * @param sessionIothing session提供者
     * @param o o
     */
    @Override
    public void createValueResult(CalculatorProvider sessionIothing, JSONObject o){
        //根据依赖的属性值，来创建默认值
        if (widgetValue == null) {
            // An empty WidgetValue is created on first use so the default can always be evaluated.
            setWidgetValue(new WidgetValue());
        }
		Object defaultValueOperator = widgetValue.executeResult(sessionIothing);
		// The raw result is kept for matching against entries, while its formatted string becomes
		// the value field.
		Object defaultValue = parseDefaultValue(defaultValueOperator);
        try {
            // The control data is stored under the widget name in upper case. If building it
            // fails, the error is logged and the key is not added.
            o.put(widgetName.toUpperCase(),
                    createJSONDataByDefaultValue(defaultValueOperator, defaultValue, sessionIothing));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

	/**
	 * 对默认值进行特殊处理，目前由兄弟控件继承，处理默认值的格式化操作
	 * 这个方法可以避免将默认值操作放入js、aop操作中
	 * 子类可以重写这个方法
	 * @param object 值
	 * @return 如有有必要，可以对值进行需要的处理
	 */
	public String parseDefaultValue(Object object) {
		// Null stays null, and other values go through Utils.objectToString; subclasses override
		// this to format defaults.
		return object != null
		? Utils.objectToString(object)
		: null;
	}

	/**
     * 取数据集数据绑定的默认值
     * @param cp cal
     * @return 结果
     */
    @Override
    public String getDataBindDefaultValue(CalculatorProvider cp){
        if(widgetValue == null) {
            setWidgetValue(new WidgetValue());
        }
        Object defaultValueOperator = widgetValue.executeResult(cp);
        // Unlike createValueResult, this converts the result with toString and not through
        // parseDefaultValue.
        return defaultValueOperator != null ? defaultValueOperator.toString() : null;
    }

    /**
     * 创建前台的js属性
     * @param repository Repository
     * @param cal  计算器
     * @param visitor visitor
     * @return jsonconfig
     * @throws JSONException json异常
     */
    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);

		//在配置中设置自动填充mode
		Object value = jo.opt("value");
		// A Date value is replaced by an object holding its getTime() milliseconds under
		// date_milliseconds.
		if(value instanceof Date) {
			jo.put("value", JSONObject.create().put("date_milliseconds", ((Date)value).getTime()));
		}

		jo.put("autoMode", true);
        jo.put("mode", "remote");
        // 把依赖的web属性存入json, 下拉刷新时比较依赖变了没
        String[] dependence = dependence(cal);
        if (!ArrayUtils.isEmpty(dependence)) {
            jo.put("dependence", dependence);
        }
        // controlAttr is attached only if createValueResult ran before this call; clearing the
        // field leaves a later config call without it.
        if(joData != null) {
            jo.put("controlAttr", this.joData);
            this.joData = null;//为了下拉弹出的数据
        }

        if(visitor != null){
            // When a visitor is given, it receives the config under the key needcache.
            visitor.visit("needcache", jo);
        }

        return jo;
    }

    /**
     * 读取.
     * @param reader reader对象
     */
    @Override
    public void readXML(XMLableReader reader) {
		super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The Dictionary, MVList and Dict tags all load the dictionary, and whichever comes
            // last wins. The default value comes from a full widgetValue tag, a plain text tag or
            // a databinding string.
            if (tagName.equals("Dictionary") || "MVList".equals(tagName)) {
                dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("Dict".equals(tagName)) {
                dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("widgetValue".equals(tagName)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject((WidgetValue)widgetValue);
            } else if("text".equals(tagName)){
                widgetValue = new WidgetValue(reader.getElementValue());
            } else if("databinding".equals(tagName)){
                widgetValue = new WidgetValue(DataBinding.String2DataBinding(reader.getElementValue()));
            }
        }
    }

	@Override
	protected void readDirectEditXML(XMLableReader reader) {
		// 旧版本的数据没有标签，需要单独处理
		if(!reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION()) {
			setCustomData(Boolean.valueOf(reader.getElementValue()));
		} else {
			super.readDirectEditXML(reader);
		}
	}

	/**
     * 写入.
     * @param writer xml writer
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }
        // Writing also assigns an empty WidgetValue to the field when none is set, so a
        // default-value element is always written.
        if (widgetValue == null) {
            //拥有一个空的
            widgetValue = new WidgetValue();
        }
        widgetValue.writeXML(writer);
    }

    /**
     * 是否相等
     * @param obj 对象
     * @return true or false
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ComboBox
                && super.equals(obj)
                && ComparatorUtils.equals(dictionary, ((ComboBox) obj).dictionary)
                && dependenceMap == ((ComboBox)obj).dependenceMap
                && ComparatorUtils.equals(widgetValue, ((ComboBox) obj).widgetValue);
    }

    /**
     * @see java.lang.Object#clone()
     * @return 复制后的对象
     * @throws java.lang.CloneNotSupportedException
     *          不支持clone异常，不会出现
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        ComboBox clone = ((ComboBox)super.clone());
        // Only the dictionary gets its own copy here; every other field is as super.clone() leaves
        // it.
        if (dictionary != null) {
            clone.dictionary = (Dictionary) dictionary.clone();
        }
        return clone;
    }

	@Override
	public String getFormatText() {
		return StringUtils.EMPTY;
	}
}
