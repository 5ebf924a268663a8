/*
 * Keeps an ordered list of per-series scatter definitions, each giving a name, an X part and a Y
 * part, and turns them into one ScatterChartData. createChartData evaluates each definition with
 * the calculator into flat lists through dealFArrayInList. It then pairs names with values using
 * the bubble chart rules. executeData does the same, but when evaluating the names returns a
 * non-empty map, it groups the points per name in dealWidthMap. readXML and writeXML persist the
 * list inside an optional wrapper tag after the parent's own part.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 散点图报表数据定义
 * 
 * 
 */
public class ScatterReportDefinition extends ReportDataDefinition {
	
	private static final long serialVersionUID = 2122497517274436512L;

	public static final String XML_TAG = "ScatterReportDefinition";

    /**
     * Holds one entry per series in definition order; writeXML casts each entry to
     * ScatterSeriesValue and the chart-building methods cast to BaseScatterSereisValue.
     */
    private ArrayList scatterList = new ArrayList();

    /**
     * 取得某个系列
     *
     *
     */
    public Object get(int index) {
        return scatterList.get(index);
    }

    /**
     * 增加一个系列
     * @param vi 系列
     *
     */
    public void add(Object vi) {
        scatterList.add(vi);
    }

    /**
     * 返回系列个数
     *
     */
    public int size() {
        return scatterList.size();
    }

    /**
     * 创建图表数据
     *
     * @return 图表数据
     *
     */
    public ChartData createChartData(Calculator calculator) {
        // These accumulate the output of all definitions before a single ScatterChartData is built
        // from them.
        ArrayList seris = new ArrayList();
        ArrayList xs = new ArrayList();
        ArrayList ys = new ArrayList();
        int size = size();
        
        for(int i = 0; i < size; i++){
	        ArrayList series = new ArrayList();
	        ArrayList sx = new ArrayList();
	        ArrayList sy = new ArrayList();
	        // Each definition is evaluated with the calculator into three flat lists: names, X
	        // values and Y values.
	        BaseScatterSereisValue scatterVal = (BaseScatterSereisValue) this.get(i);	
	        //系列名
	        dealFArrayInList(series, calculateChartDataDefinition(scatterVal.getScatterSeriesName(), calculator), calculator);
	        //默认先把所有数据都取出来
	        dealFArrayInList(sx, calculateChartDataDefinition(scatterVal.getScatterSeriesX(), calculator), calculator);
	        dealFArrayInList(sy, calculateChartDataDefinition(scatterVal.getScatterSeriesY(), calculator), calculator);
	        
	        // Pairs names with X and Y values through the bubble chart logic and appends the
	        // results to seris, xs and ys.
	        dealScatterReportData(series, sx, sy, seris, xs, ys);
        }
        
    	ScatterChartData chartData = getScatterDataObject();
        // list2Array2D turns the per-series lists into the rows that ScatterChartData indexes as
        // [series][point].
        chartData.initsData(seris.toArray(), BaseUtils.list2Array2D(xs), BaseUtils.list2Array2D(ys));
    	
        return chartData;
    }

    private ScatterChartData getScatterDataObject() {
		return new ScatterChartData();
    }

    public void readXML(XMLableReader reader) {
		// The parent reads its own part first; only the wrapper tag is handled here, and each
		// ScatterSeriesValue child inside it is appended in document order.
		super.readXML(reader);
	    if (reader.isChildNode()) {
	        String tagName = reader.getTagName();
	        if ("ScatterReportDefinition201109".equals(tagName)) {
		        reader.readXMLObject(new XMLReadable(){
	            	public void readXML(XMLableReader reader){
	            		if(reader.isChildNode() && "ScatterSeriesValue".equals(reader.getTagName())){
	        	        	add(reader.readXMLObject(new ScatterSeriesValue()));
	                	}
	            	}
	            });
	        }
	    }
	}

    public void writeXML(XMLPrintWriter writer) {
	    writer.startTAG(XML_TAG);
	    super.writeXML(writer);
	    // The wrapper is written only when there is at least one series, matching readXML treating
	    // it as optional.
	    if (scatterList != null && size() > 0){
	        writer.startTAG("ScatterReportDefinition201109");
	        for (int i = 0; i < size(); i++){
	        	((ScatterSeriesValue)get(i)).writeXML(writer);
	        }
	        writer.end();
	    }
	    writer.end();
	}

    public Object clone() throws CloneNotSupportedException {
		ScatterReportDefinition srd = (ScatterReportDefinition)super.clone();
		// ArrayList.clone is shallow, so the copy gets its own list but shares the series entries
		// with this definition.
		srd.scatterList = (ArrayList) this.scatterList.clone(); 
		return srd;
	}

    public boolean equals(Object obj) {
        if (obj instanceof ScatterReportDefinition) {
            // Equal only when the series lists match element by element and the parent part
            // matches as well.
            return ComparatorUtils.equals(((ScatterReportDefinition)obj).scatterList, this.scatterList) && super.equals(obj);
        }
        return false;
    }

	@Override
    public ChartData executeData(SuperExecutor exe, BoxCEProvider bceProvider, Calculator calculator, CalculatorKey key) {
        ArrayList series = new ArrayList();
        ArrayList xs = new ArrayList();
        ArrayList ys = new ArrayList();
        HashMap<String, IntegerWrapper> overlapIndexMap = new HashMap<String, IntegerWrapper>(); 
        int size = size();
        
        for(int i = 0; i < size; i++){
	        ArrayList sname = new ArrayList();
	        ArrayList sx = new ArrayList();
	        ArrayList sy = new ArrayList();
	        BaseScatterSereisValue scatterVal = (BaseScatterSereisValue) this.get(i);
	        //系列名
	        HashMap<String, IntegerWrapper> map = dealFArrayInList(sname, calculateChartDataDefinition(scatterVal.getScatterSeriesName(), calculator), calculator);
	        //默认先把所有数据都取出来
	        dealFArrayInList(sx, calculateChartDataDefinition(scatterVal.getScatterSeriesX(), calculator), calculator);
	        dealFArrayInList(sy, calculateChartDataDefinition(scatterVal.getScatterSeriesY(), calculator), calculator);
	        
	        // A non-empty map from evaluating the names sends this definition through
	        // dealWidthMap; otherwise the plain pairing used by createChartData applies.
	        if(map != null && !map.isEmpty()){
	        	//若指标系列名有重复现象,则种类和X、Y值分别别为一个大系列中下各子系列值，如下表：
					//	           ---------
					//	"B",		(1,2)
					//	"B",		(3,4)
					//	"B",		(5,6)
					//	"B",		(7,8)
					//	["a","c"],  (0,0),(1,1)
					//	["b","d"],  (2,2),(3,3)
	        	//动态重复系列名的数组
	        	series.addAll(sname);
	    		dealWidthMap(series, map, sx, sy, xs, ys);//添加散点系列，情况如上注释
	        }else{
	        	//动态不重复系列名
	        	dealScatterReportData(sname, sx, sy, series, xs, ys);
	        }
        }
        
    	ScatterChartData chartData = getScatterDataObject();
        chartData.initsData(series.toArray(), BaseUtils.list2Array2D(xs), BaseUtils.list2Array2D(ys));
    	
        return chartData;
    }

	/**
	 * Builds one X row and one Y row per entry of series, after dealDouble has adjusted series
	 * with the map. When the counts of series, X values and Y values are all equal, entry i gets
	 * only point i. Otherwise entry j takes the next run of values, sized by map.get(name).values,
	 * starting where the previous run ended. Example: series {"a","b"} with runs of 2 and 2 and sx
	 * {1,2,3} gives "a" {1,2} and "b" {3,""}.
	 */
	private void dealWidthMap(ArrayList series, HashMap<String, IntegerWrapper> map,
			ArrayList sx, ArrayList sy,
			ArrayList xs, ArrayList ys) {
		//分别获取大系列下所有小系列及小系列的个数
    	dealDouble(series, map);
		//系列个数与x、y值个数相同时，每个系列各取一个点
    	if(series.size() == sx.size() && series.size() == sy.size()){
    		for(int i = 0; i< series.size(); i++){
    			List xss = new ArrayList();
    			List yss = new ArrayList();
    			xss.add(sx.get(i)); 
    			yss.add(sy.get(i));
    			xs.add(xss);
    			ys.add(yss);
    		}
    		return;
    	}
    	//若有大系列N个，则各大系列中小个系列个数分别为P1,P2,P3..Pn. 则第N个大系名对应的小系列于sx,sy中偏移量位 P1+P2+..+PN-1个位置
		int ind =0;
		for(int j = 0; j < series.size(); j++){
			List xss = new ArrayList();
			List yss = new ArrayList();
			String key = (String) series.get(j);
	    	// Each entry must be a String key present in map, or the cast or the lookup fails.
	    	int[] inds = map.get(key).values;
			for(int i = 0; i < inds.length; i++){
				int offset = ind + i;
				// Positions past the end of sx or sy are padded with an empty string, so every row
				// keeps one slot per sub-series.
				xss.add(offset > sx.size() - 1 ? "" : sx.get(offset));//越界的位置取空值
				yss.add(offset > sy.size() - 1 ? "" : sy.get(offset));
			}
			xs.add(xss);
			ys.add(yss);
			
			// Moves the running offset past this run, so the next name starts at the sum of all
			// earlier run lengths.
			ind += inds.length;
		}
	}
    
    private void dealScatterReportData(List series, List xlist, List ylist, List seris, List xs, List ys) {
		// Delegates so that scatter and bubble definitions pair names with values in the same way.
		BubbleReportDefinition.dealBubbleReportData(series, xlist, ylist, seris, xs, ys);
	}


}
