package com.fr.chart.chartglyph;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLine;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrPosition;
import com.fr.chart.base.AttrStyle;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.data.condition.AbstractCondition;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.Result;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Conditional attribute, a collection of many attribute settings,
 * based on whether a condition is met, it is decided whether these attributes take effect together.
 * 
 */
public class ConditionAttr implements XMLable {
	private static final long serialVersionUID = -3118030222189423100L;
	
	public static final String XML_TAG = "ConditionAttr";
	
	private java.util.List<DataSeriesCondition> attributeList2Change = new ArrayList<>();
	private AbstractCondition condition = null;

	private String name = "";

	/**
	 * If the condition is met, a series of attributes to be set.
	 * @param index index
	 * @return DataSeriesCondition
	 */
	public DataSeriesCondition getDataSeriesCondition(int index) {
		// Throws for an index outside 0 to count - 1.
		return attributeList2Change
				.get(index);
	}
	
	/**
	 * Add a condition attribute.
	 * @param condition Conditional attribute
	 */
	public void addDataSeriesCondition(DataSeriesCondition condition) {
		attributeList2Change.add(condition);
	}

	/**
	 * Count the number of conditions.
	 * @return  Returns the number of conditions.
	 */
	public int getDataSeriesConditionCount() {
		// A null list counts as empty.
		return attributeList2Change == null ? 0 : attributeList2Change.size();
	}
	
	/**
	 * Remove all conditional attributes under this condition
	 */
	public void removeAll() {
		attributeList2Change.clear();
	}
	
	/**
	 * Remove condition attribute.
	 * @param condition conditional attribute.
	 */
	public void remove(DataSeriesCondition condition) {
		attributeList2Change.remove(condition);
	}

	/**
	 * Remove theconditional attribute.
	 *
	 * @param  c The condition attribute class in which an instance is to be removed.
	 */
	public void remove(Class c) {
		Iterator iterator = attributeList2Change.iterator();
		while (iterator.hasNext()) {
			DataSeriesCondition cond = (DataSeriesCondition) iterator.next();
			// Matches by exact class name, so instances of subclasses of c are kept.
			if (ComparatorUtils.equals(cond.getClass().getName(), c.getName())) {
				iterator.remove();
			}
		}
	}

	/**
	 * Get conditional attributes with the same class.
	 *
	 * @param c The class of a condition.
	 *
	 * @return Conditional attributes with the same class, if they exist, returns null if they do not.
	 */
	public <T extends DataSeriesCondition> T getExisted(Class<T> c) {
		for (DataSeriesCondition cond : attributeList2Change) {
			// Null entries are skipped, and like remove(Class) only the exact class matches, not
			// subclasses.
			if (cond != null && ComparatorUtils.equals(cond.getClass().getName(), c.getName())) {
				return (T) cond;
			}
		}
		return null;
	}

	/**
	 * Digital processing the formula.
	 * @param parameters Parameters.
	 */
	public void dealFormula(FormulaProcessor parameters){
		if (getCondition() != null) {
			getCondition().dealFormula(parameters);
		}
	}

	/**
	 * return true if this ConditionAttr equals to another ConditionAttr.
	 * 现在只是简单的根据condition的内容来判断两个action是否一样。
	 */
	public boolean conditionEqualsTo(ConditionAttr conAttr) {
		// A missing condition on either side yields false, so two attributes that both lack a
		// condition never match here.
		if (conAttr == null || conAttr.getCondition() == null
				|| this.condition == null) {
			return false;
		}
		String cstr = getPureConditionString(conAttr.getCondition());
		String pcon = getPureConditionString(this.condition);
		return ComparatorUtils.equals(cstr, pcon);
	}

	/**
	 * Gets the processed string of the condition.
	 *
	 * @param con Conditions.
	 *
	 * @return The processed string of the condition.
	 */

	private String getPureConditionString(AbstractCondition con) {
		if (con == null) {
			return "";
		} else {
			// Strips asterisks, slashes, carets, parentheses, quotes and whitespace from the
			// condition text, so "a = 'x'" and "a=x" both become "a=x" and compare equal.
			return con.toString().replaceAll("([*/^()'\"\\s])", "");
		}
	}

	/**
	 * Merge ConditionAttrs.
	 * @param ca the ConditionAttr wouldbe combine.
	 */
	public void combineConditionAttrs(ConditionAttr ca) {
		if (ca == null) {
			return;
		}
		int count = ca.getDataSeriesConditionCount();
		for (int i = 0; i < count; i++) {
			addDataSeriesCondition(ca.getDataSeriesCondition(i));
		}
	}
	
	/**
	 * Name of the class.
	 * @return java.lang.String
	 */
	public String getConditionAttrType() {
		return XML_TAG;
	}

	/**
	 * Conditions.
	 * 
	 */
	public void setCondition(AbstractCondition condition) {
		this.condition = condition;
	}

	/**
	 * Get iterator to traverse conditions.
	 * @return iterator to traverse conditions.
	 */
	public Iterator<DataSeriesCondition> getConditionIterator() {
		return attributeList2Change.iterator();
	}

	/**
	 * Get conditional lists.
	 * @return A conditional list.
	 */
	public java.util.List<DataSeriesCondition> getAttributeList2Change() {
		return attributeList2Change;
	}

	/**
	 * Conditions.
	 */
	public AbstractCondition getCondition() {
		return this.condition;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public boolean eval(Result result, Calculator calculator){
		return result.evalWithCondition(condition, calculator);
	}
	
	/**
	 * Write file.
     *
	 * @param writer The writer output to XML.
	 */
	public void writeXML(XMLPrintWriter writer) {

		// The name is always written, even when empty; readXML keeps the current name when the
		// attribute is absent.
		writer.startTAG(XML_TAG).attr("name", this.name);

		if (attributeList2Change != null && getDataSeriesConditionCount() > 0) {
			// Attributes go under "AttrList" as "Attr" and the condition as "Condition"; readXML
			// looks for these exact tag names.
			writer.startTAG("AttrList");
			for (int i = 0; i < getDataSeriesConditionCount(); i++) {
				GeneralXMLTools.writeXMLable(writer, getDataSeriesCondition(i),
						"Attr");
			}
			writer.end();
		}
		if (condition != null) {
			GeneralXMLTools.writeXMLable(writer, condition, "Condition");
		}

		writer.end();
	}

	/**
	 * Read file.
	 *
	 * @param reader Reader and read from XML.
	 */
	public void readXML(XMLableReader reader) {

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
            //Compatibility with the old ConditionList format
            if (tagName.equals("ConditionList")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("Condition")) {

                            }
                        }
                    }
                });
            }
			// Only the ConditionAttr element fills this object; its children are read through
			// nested readers.
			if( tagName.equals(XML_TAG)) {
				String name = reader.getAttrAsString("name", null);
				if (name != null) {
					this.name = name;
				}
   	
            	reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("AttrList")) {
                                reader.readXMLObject(new XMLReadable() {
                                    public void readXML(XMLableReader reader) {
                                        if (reader.isChildNode()) {
                                            String tagName = reader.getTagName();
                                            if (tagName.equals("Attr")) {
                                                DataSeriesCondition attrCon = (DataSeriesCondition) GeneralXMLTools.readXMLable(reader);
                                                // 根据attr类型判断是否需要转变condition.
                                                addDataSeriesCondition(checkCondition(attrCon));
                                            }
                                        }
                                    }
                                });
                            }
                            if (tagName.equals("Condition")) {
                            	// Classes ending in "ChartCondition" are read into a ListCondition
                            	// rather than instantiated by name.
                            	if (reader.getAttrAsString("class", null).endsWith("ChartCondition")) {
                            		ListCondition lc = new ListCondition();
                            		condition = (AbstractCondition)reader.readXMLObject(lc);
                            	} else {
                            		condition = (AbstractCondition)GeneralXMLTools.readXMLable(reader);
                            	}
                            }
                        }
                    }
                });
            }
		}
	}

    /**
     * Merges AttrPosition, AttrStyle and AttrContents into AttrContents; AttrLine is split into AttrLineStyle and AttrColor.
     */
	private DataSeriesCondition checkCondition(DataSeriesCondition attrCon) {
		// Position, style and contents entries are folded into one AttrContents. An existing one
		// is taken out of the list and returned, so the caller re-adds it at the end and only one
		// copy remains.
		if (attrCon instanceof AttrPosition) {
			AttrContents content = (AttrContents) getConditionInType("AttrContents");
			if (content == null) {
				// With no earlier AttrContents, a new one is built from "${VALUE}" to carry just
				// the merged setting.
				content = new AttrContents("${VALUE}");
			} else {
				remove(content);
			}
			content.setPosition(((AttrPosition) attrCon).getPosition());
			return content;
		}
		else if (attrCon instanceof AttrStyle) {
			AttrContents content = (AttrContents) getConditionInType("AttrContents");
			if (content == null) {
				content = new AttrContents("${VALUE}");
			} else {
				remove(content);
			}
			AttrStyle style = (AttrStyle) attrCon;
			content.setTextAttr(style.getTextAttr());
			content.setFormat(style.getFormat());
			content.setPercentFormat(style.getPercentFormat());
			return content;
		}
		else if (attrCon instanceof AttrContents) {
			// When no AttrContents is stored yet, the read one is returned as is. Otherwise its
			// settings are copied onto the stored instance, which is moved to the end of the list.
			AttrContents content = (AttrContents) getConditionInType("AttrContents");
			if (content != null){
				AttrContents preContent = (AttrContents)attrCon;
				remove(content);
				content.setSeriesLabel(preContent.getSeriesLabel());
				content.setFormat(preContent.getFormat());
				content.setPercentFormat(preContent.getPercentFormat());
				content.setPosition(preContent.getPosition());
				content.setShowGuidLine(preContent.isShowGuidLine());
				content.setTextAttr(preContent.getTextAttr());
				return content;
			}
            return attrCon;
		}
        else if (attrCon instanceof AttrLine) {
            // The line style is added at once, and the color is returned for the caller to add.
            return comAttrLineToColor((AttrLine)attrCon);
        }

        return attrCon;
    }

    /**
     * AttrLine is split to AttrColor and AttrLineStyle, for compatibility with it.
     */
    private AttrColor comAttrLineToColor(AttrLine attr) {
		remove(attr);
        //AttrLineStyle add the old AttrLine setting.
        addDataSeriesCondition(new AttrLineStyle(attr.getSeriesLineStyle()));
        //AttrColor add the old AttrLine setting.
        AttrColor attrColor = new AttrColor();
        attrColor.setSeriesColor(attr.getSeriesLineColor());
        //AttrColor setting refers to the color and opacity attributes of all types of charts,
        // so only one is kept.
        remove(AttrColor.class);

        return attrColor;
    }
    
    /**
     * In fact, the data structure used here is the situation where each condition attribute object is unique.
     */
    public DataSeriesCondition getConditionInType(String type) {

        if (attributeList2Change != null && getDataSeriesConditionCount() > 0) {
            for (int i = 0; i < getDataSeriesConditionCount(); i++) {
                DataSeriesCondition con = getDataSeriesCondition(i);
                // Returns the first match only; this relies on each condition type appearing at
                // most once in the list.
                if (ComparatorUtils.equals(con.getConditionType(), type)) {
                    return con;
                }
            }
        }
        return null;
    }

    /**
     * Clone.
     * @return 对象.
     * @throws CloneNotSupportedException Clone failure.
     */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the list and condition are replaced with copies
		// to keep the clone's edits away from this instance.
		ConditionAttr cloned = (ConditionAttr) super.clone();
		
		if (attributeList2Change != null) {
			cloned.attributeList2Change = new ArrayList<>();

			for (int i = 0; i < getDataSeriesConditionCount(); i++) {
				// Null entries are not copied, so the clone can hold fewer attributes than the
				// source.
				if (getDataSeriesCondition(i) != null){
					cloned.addDataSeriesCondition((DataSeriesCondition)getDataSeriesCondition(i).clone());
				}
			}
		}

		if (this.condition != null){
			cloned.condition = (AbstractCondition) condition.clone();
		}

		return cloned;
	}

	/**
	 * Is it equal.
	 *
	 * @param obj Object.
	 *
	 * @return If equal, return true.
	 */
	public boolean equals(Object obj) {
		// Compares the attribute list, the condition and the name together; two instances that
		// differ only by name are not equal.
		return (obj instanceof ConditionAttr)
				&& ComparatorUtils.equals(
                        ((ConditionAttr) obj).attributeList2Change,
                        this.attributeList2Change)
                && ComparatorUtils.equals(
                        ((ConditionAttr) obj).condition,
                        this.condition)
                && ComparatorUtils.equals(
                        ((ConditionAttr) obj).name,
                        this.name);
	}
	
	/**
	 * The current conditional attribute is serialized to a JSONOBJECT.
	 * @return JSONObject.
	 */
	public JSONObject toJSONObject(Repository repository) throws JSONException {
		JSONObject jo = new JSONObject();
		
		jo.put("conditionAttrType", getConditionAttrType());

		// The attribute list and the name are left out when empty, and this overload never writes
		// the condition.
		if (getDataSeriesConditionCount() > 0) {
			jo.put("attrList", attrs2JSON(repository));
		}

		if (StringUtils.isNotEmpty(name)) {
			jo.put("name", name);
		}
		
		return jo;
	}

	/**
	 * 把conditionAttr序列化成JSONObject
	 * @param repository 资源仓库.
	 * @param seriesArray 数据序列.
	 * @return JSONObject.
	 */
	public JSONObject toJSONObject(Repository repository, DataSeries[] seriesArray) throws JSONException {
		JSONObject jo = toJSONObject(repository);
		
		// Matches are computed only when a condition and at least one series exist. Otherwise the
		// two match arrays are absent, not empty.
		if (condition != null && !ArrayUtils.isEmpty(seriesArray)) {
			JSONArray ds = new JSONArray();
			JSONArray dp = new JSONArray();
			// One calculator is reused for every series and point evaluation in this call.
			Calculator calculator = Calculator.createCalculator();
            for (int i = 0; i < seriesArray.length; i++){
                DataSeries series = seriesArray[i];
				// A series and its points are tested separately, so a point can match even when
				// its series does not.
				if (series.evalWithCondition(condition, calculator)) {
					ds.put(series.getSeriesIndex());
				}
				
				int dpCount = series.getDataPointCount();
				for (int j = 0; j < dpCount; j++) {
					if (series.getDataPoint(j).evalWithCondition(condition, calculator)) {
						JSONObject dpObj = new JSONObject();
						// For example, point j of series 0 with category index 2 matching adds
						// {"series":0,"category":2}.
						dpObj.put("series", series.getSeriesIndex());
						dpObj.put("category", series.getDataPoint(j).getCategoryIndex());
						dp.put(dpObj);
					}
				}
			}
			jo.put("ConditionDataSeries", ds);
			jo.put("ConditionDataPoint", dp);
		}
		
		return jo;
	}

	/**
	 * 导出条件的属性设置和条件设置
	 * @return  导出的JSON对象
	 * @throws JSONException JSON异常
	 */
	public JSONObject exportConditionConfig() throws JSONException {
		JSONObject jo = new JSONObject();

		jo.put("conditionAttrType", getConditionAttrType());

		if (getDataSeriesConditionCount() > 0) {
			// The export passes no repository to the attribute serialization.
			jo.put("attrList", attrs2JSON(null));
		}

		//导出每种条件的条件设置
		if (condition != null) {
			jo.put("attrConditions", exportConditions());

		}
		return jo;
	}

	/**
	 * 导出某种图表条件的条件值.
	 * @return  导出的JSON对象.
	 * @throws JSONException JSON异常.
	 */
	private JSONObject exportConditions() throws JSONException {
		JSONObject condJo = new JSONObject();
		JSONArray conditions = new JSONArray();
		if(condition instanceof ListCondition){
			JSONArray joins = new JSONArray();

			ListCondition listc = (ListCondition) condition;
			int cc = listc.getJoinConditionCount();

			for (int i = 0; i < cc; i++) {
				JoinCondition join = listc.getJoinCondition(i);
				// Each joined condition is cast to CommonCondition, and its join value is
				// recorded, including the first one.
				conditions.put(exportCommonCondition((CommonCondition) join.getCondition()));
				joins.put(join.getJoin());
			}
			// "joins" is written only when there are two or more conditions.
			if (listc.getJoinConditionCount() > 1) {
				condJo.put("joins", joins);
			}
		} else if (condition instanceof CommonCondition){
			conditions.put(exportCommonCondition((CommonCondition) condition));
		}
		condJo.put("conditions", conditions);
		return condJo;
	}

	/**
	 * 导出某一条图表条件
	 * @param cc CommonCondition
	 * @return 导出的JsonObject
	 * @throws JSONException JSON异常
	 */
	private JSONObject exportCommonCondition(CommonCondition cc) throws JSONException {
		JSONObject condition = new JSONObject();
		String leftValue = cc.getColumnName();
		Compare compare = cc.getCompare();
		// Without a column name or comparison an empty object is still added, keeping the
		// conditions array aligned with joins.
		if(leftValue != null && compare != null){
			condition.put("leftValue", ChartUtils.getConditionName(leftValue));
			condition.put("compare", compare.getOp());
			condition.put("rightValue", compare.getValue());
		}
		return condition;
	}

	/**
	 * 列出所有conditionAttr的条件
	 * @param repository 资源仓库
	 * @return JSON的ConditionAttr条件
	 * @throws JSONException JSON异常
	 */
	private JSONArray attrs2JSON(Repository repository) throws JSONException {
		// Iterates over an array copy of the list.
		DataSeriesCondition[] attrArray = attributeList2Change.toArray(new DataSeriesCondition[attributeList2Change.size()]);

		JSONArray jo = new JSONArray();
		for (int i = 0; i < attrArray.length; i++) {
			JSONObject itemObj = new JSONObject();
			DataSeriesCondition attr = attrArray[i];
			itemObj.put("attrType", attr.getConditionType());
			itemObj.put("attr", attr.toJSONObject(repository));
			jo.put(itemObj);
		}
		return jo;
	}
}
