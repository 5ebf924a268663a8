/*
 * Pairs a series-name definition with a series-value definition, both untyped, for series bound to
 * cells. The same two parts are exported to JSON under title and value and written to XML under
 * SeriesName and SeriesValue wrappers, each holding an O element. They are also passed to a
 * FormulaProcessor and replaced in clones by BaseUtils.cloneObject results.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 绑定类型几个定义系列名和系列值的单元格的实现类
 * 
 */
public class SeriesDefinition implements XMLable, BaseSeriesDefinition {

	private static final long serialVersionUID = -7194015019052733956L;

	public static final String XML_TAG = "SeriesDefinition";
	
    /**
     * Protected so that subclasses can read and set the two parts directly.
     */
    protected Object seriesName;  //系列名
	protected Object value; //系列值
	
	public SeriesDefinition(){}
	 
	public SeriesDefinition(Object seriesName,Object value){
		this.seriesName = seriesName;
		this.value = value;
	}
	
	/**
	 * 设置系列名
	 *
	 * @param seriesName 指定的系列名
	 */
    public void setSeriesName(Object seriesName) {
		this.seriesName = seriesName;
	}

	public Object getSeriesName() {
		return this.seriesName;
	}
    
	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	
    /**
     * 转换成JSONObject对象
     * @return 转换生产的JSONObject对象
     * @throws JSONException
     */
    public JSONObject toJSONObject()throws JSONException{
        // Keys are title and value; code that reads this JSON must use these names.
        JSONObject jo = new JSONObject();
        jo.put("title", this.seriesName);
        jo.put("value", this.value);
        return jo;
    }
	
	public void readXML(XMLableReader reader) {
	    if(reader.isChildNode()){
        	String tagName = reader.getTagName();
        	// readXML is called per child node; a tag matches at most one of the two checks, and
        	// unknown tags are skipped.
        	if("SeriesName".equals(tagName)){
        		reader.readXMLObject(new XMLReadable(){
		        	public void readXML(XMLableReader reader){
		        		if(reader.isChildNode() && "O".equals(reader.getTagName())){
		        			seriesName = GeneralXMLTools.readObject(reader);
		                }
		        	}
		        });
        	}
        	if("SeriesValue".equals(tagName)){
        		reader.readXMLObject(new XMLReadable(){
		        	public void readXML(XMLableReader reader){
		        		if(reader.isChildNode() && "O".equals(reader.getTagName())){
		        			value = GeneralXMLTools.readObject(reader);
		                }
		        	}
		        });
        	}
        }
	}
	
	/**
	 * 处理系列名和系列值中的公式
	 * @param dealer FormulaProcessor
	 */
	public void dealFormula(FormulaProcessor dealer) {
		// Null parts are skipped, and the name is processed before the value.
		if (this.getSeriesName() != null) {
			dealer.dealWith(this.getSeriesName());
		}
		if (this.getValue() != null) {
			dealer.dealWith(this.getValue());
		}
	}
	
	/**
     * 写入XML
     * @param writer 输出流
     */
	public void writeXML(XMLPrintWriter writer) {
	    // The wrapper names written here must match the tags that readXML looks for.
	    writer.startTAG(XML_TAG);
	    writer.startTAG("SeriesName");
	    GeneralXMLTools.writeObject(writer, this.seriesName);
	    writer.end();
	    writer.startTAG("SeriesValue");
	    GeneralXMLTools.writeObject(writer, this.value);
	    writer.end();
	    writer.end();
	}
	
    /**
     * 重载clone
     * @return 克隆
     */
	public Object clone() throws CloneNotSupportedException {
	    SeriesDefinition sd = (SeriesDefinition)super.clone();
        // Null parts stay null from super.clone; non-null parts are replaced by
        // BaseUtils.cloneObject results.
        if (seriesName != null) {
        	sd.seriesName = BaseUtils.cloneObject(seriesName);
        }
        if (value != null) {
        	sd.value = BaseUtils.cloneObject(value);
        }
        return sd;
	}

}
