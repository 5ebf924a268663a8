/*
 * Holds one scatter series definition as three untyped parts (name, X and Y) that are read from
 * XML, written back and cloned along with the series list. readXML is called for each child node
 * and fills only the part whose wrapper tag matches, reading the nested O element through
 * GeneralXMLTools. writeXML emits all three wrappers inside a ScatterSeriesValue tag, the child
 * tag that ScatterReportDefinition.readXML reads.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 报表数据绑定的散点图数据
 *
 * 
 */
public class ScatterSeriesValue implements XMLable, BaseScatterSereisValue {

	private static final long serialVersionUID = -2012407419696665180L;

	public static final String XML_TAG = "ScatterSeriesValue";

    private Object scatterSeriesX;//指标
    private Object scatterSeriesY;
    private Object scatterSeriesName;//种类

    public void setScatterSeriesX(Object scatterSeriesX) {
        this.scatterSeriesX = scatterSeriesX;
    }

    public Object getScatterSeriesX() {
        return this.scatterSeriesX;
    }

    public void setScatterSeriesY(Object scatterSeriesY) {
    	this.scatterSeriesY = scatterSeriesY;
    }

    public Object getScatterSeriesY() {
        return this.scatterSeriesY;
    }

    public void setScatterSeriesName(Object scatterSeriesName) {
        this.scatterSeriesName = scatterSeriesName;
    }

	public Object getScatterSeriesName() {
        return this.scatterSeriesName;
    }

    public void readXML(XMLableReader reader) {
        // Unknown tags are skipped, and a missing wrapper leaves that part as it was, which is
        // null for a new instance.
        if(reader.isChildNode()){
        	if("scatterSeriesName".equals(reader.getTagName())){
        		reader.readXMLObject(new XMLReadable(){
		        	public void readXML(XMLableReader reader){
		        		// Only an O child sets the part; any other child inside the wrapper is
		        		// ignored.
		        		if(reader.isChildNode() && "O".equals(reader.getTagName())){
		        			scatterSeriesName = GeneralXMLTools.readObject(reader);
		                }
		        	}
		        });
        	}else if("scatterSeriesX".equals(reader.getTagName())){
        		reader.readXMLObject(new XMLReadable(){
		        	public void readXML(XMLableReader reader){
		        		if(reader.isChildNode() && "O".equals(reader.getTagName())){
		        			scatterSeriesX = GeneralXMLTools.readObject(reader);
		                }
		        	}
		        });
        	}else if("scatterSeriesY".equals(reader.getTagName())){
        		reader.readXMLObject(new XMLReadable(){
		        	public void readXML(XMLableReader reader){
		        		if(reader.isChildNode() && "O".equals(reader.getTagName())){
		        			scatterSeriesY = GeneralXMLTools.readObject(reader);
		                }
		        	}
		        });
        	}
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the wrappers in the order name, X, Y, and each wrapper name must match a tag that
        // readXML checks.
        writer.startTAG(XML_TAG);

        writer.startTAG("scatterSeriesName");
        GeneralXMLTools.writeObject(writer, scatterSeriesName);
        writer.end();

        writer.startTAG("scatterSeriesX");
        GeneralXMLTools.writeObject(writer, this.scatterSeriesX);
        writer.end();

        writer.startTAG("scatterSeriesY");
        GeneralXMLTools.writeObject(writer, this.scatterSeriesY);
        writer.end();

        writer.end();
    }

    /**
     * 重载clone
     * @return 克隆
     */
    public Object clone() throws CloneNotSupportedException {
        ScatterSeriesValue dfd = (ScatterSeriesValue)super.clone();
        // A null part skips cloneObject and stays null in the copy from super.clone; a non-null
        // part is replaced by the result of BaseUtils.cloneObject.
        if (scatterSeriesName != null) {
        	dfd.scatterSeriesName = BaseUtils.cloneObject(scatterSeriesName);
        }
        if (scatterSeriesX != null) {
        	dfd.scatterSeriesX = BaseUtils.cloneObject(scatterSeriesX);
        }
        if (scatterSeriesY != null) {
        	dfd.scatterSeriesY = BaseUtils.cloneObject(scatterSeriesY);
        }
        return dfd;
    }

}
