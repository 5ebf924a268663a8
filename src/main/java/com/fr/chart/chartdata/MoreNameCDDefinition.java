/*
 * Turns a table-data model into chart data in which each configured summary column becomes one
 * series. createChartData lets initAllCateLabels run, then matches each summary column to a column
 * index in the model and picks a display name for each series. It then aggregates the values in
 * one of two ways. If the model has no category column, each series gets a single value. Otherwise
 * it builds a series to category index to raw values map and reduces it to one row per series. The
 * rows, the inherited category labels and the second and third labels are wrapped in a
 * NormalChartData. The summary columns are also carried through JSON config, XML writing and
 * reading, cloning and equality.
 */
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图表的图表定义
 */
public class MoreNameCDDefinition extends NormalTableDataDefinition {


    public static final String XML_TAG = "MoreNameCDDefinition";

	private static final long serialVersionUID = 2020690082058297818L;
	/**
	 * Starts as an empty array, so a definition built with the no-argument constructor produces no
	 * series.
	 */
	private ChartSummaryColumn[] chartSummaryColumn = new ChartSummaryColumn[0];

    public MoreNameCDDefinition() {
    }

    public MoreNameCDDefinition(TableData table, String categoryLabel, ChartSummaryColumn[] columns) {
        setTableData(table);
        setCategoryName(categoryLabel);
        setChartSummaryColumn(columns);
    }

    /**
     * On a TableDataException the error is logged and null is returned, so callers must handle a
     * null result.
     */
    @Override
    public ChartData createChartData(DataModel dm, DataProcessor processor) {
        NormalChartData data = null;
        List valueList = new ArrayList();
        try {
            initAllCateLabels(dm, processor);
            // 汇总列在TableData中的列序号
            final int[] seriesLoc = createSeriesNameArray(dm);
            //get series name array
            final String[] seriesNames = createSeriesNamesArray();
            // -1 means the model has no column matching the category name.
            int columnIndexByName = DataCoreUtils.getColumnIndexByName(dm, getCategoryName());
            //如果没有分类column，那么默认数据是一列
            if(columnIndexByName == -1) {
                // Values are only produced when there is exactly one category label; otherwise
                // valueList stays empty and the chart gets no value rows.
                whenOneCate(dm, valueList, seriesLoc);
            } else {
            	add2Value2DList(dm, seriesNames, seriesLoc, valueList);
            }
            // Every entry added to valueList is an Object[] (one per series), which is what lets
            // the list be copied into an Object[][].
            data = getNormalChartData(seriesNames, (Object[][]) valueList.toArray(new Object[valueList.size()][]));
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return data;
    }

    /**
     * Protected hook that copies the inherited second and third category labels onto the result.
     */
    protected NormalChartData getNormalChartData(Object[] seriesNames, Object[][] obj) {
    	NormalChartData normalChartData = new NormalChartData(categoryLabels, seriesNames, obj);
    	normalChartData.setSecondCates(secondLabels);
		normalChartData.setThirdCates(thirdLabels);
		return normalChartData;
	}

	/**
	 * A non-null custom name wins, even if it is empty. For example, a column named sales with
	 * custom name Revenue gives the series name Revenue.
	 */
	protected String[] createSeriesNamesArray() {
        final String[] seriesNames = new String[chartSummaryColumn.length];
        for (int i = 0; i < chartSummaryColumn.length; i++) {
            if (chartSummaryColumn[i].getCustomName() != null) {
            	seriesNames[i] = chartSummaryColumn[i].getCustomName();
            } else {
            	seriesNames[i] = chartSummaryColumn[i].getName();
            }
        }
        return seriesNames;
    }

    /**
     * Feeds every model row of each summary column into that column's DataFunction and stores the
     * single result. With a summing function and rows 3 and 4, the series row is [7].
     */
    private void whenOneCate(DataModel dm, List valueList, int[] seriesLoc) throws TableDataException {
        int rowCount = dm.getRowCount();
        //只有一个cate
        if(categoryLabels != null && categoryLabels.length == 1) {
            int range = seriesLoc.length;
            for (int k = 0; k < range; k++) {
                DataFunction df = chartSummaryColumn[k].getFunction();
                for (int row = 0; row < rowCount; row++) {
                    df.addData(dm.getValueAt(row, seriesLoc[k]));
                }
                valueList.add(new Object[]{df.getResult()});
                // The DataFunction belongs to the summary column and is reused, so it must be
                // reset before the next series or the next call.
                df.reset();
            }
        }
    }
    
	private void add2Value2DList(DataModel dm, Object[] seriesNames, int[] seriesLoc, List valueList) throws TableDataException {
        // seriesName, categoryIndex, List<value>
        final Map seriesCateValueMap = new HashMap();
        // Sentinel key standing in for a null series name; it must be the same object that is
        // passed to addValuesInValueList.
        Object nulString = new Object();
        //放进去
        addValuesInValueList(dm, seriesNames, seriesLoc, seriesCateValueMap, nulString);
        //分类，同一系列为一排
        Object value = null;
        for (int j = 0, len = seriesNames.length; j < len; j++) {
            DataFunction function = chartSummaryColumn[j].getFunction();
            List rowValueList = new ArrayList();
            // Summary columns with equal display names share one inner map, so their raw values
            // are pooled and each of those series rows aggregates both columns.
            Map valueMap = (Map)seriesCateValueMap.get(seriesNames[j] == null ? nulString : seriesNames[j]);
            if (valueMap != null) {
                // One cell per category label, in label order. When the model has zero rows,
                // valueMap is null and an empty row is added.
                for (int i = 0, range = categoryLabels.length; i < range; i++) {
                    List tempValue = (List)valueMap.get(new Integer(i));
                    // A category index that never occurred in the data gets the string "null",
                    // while a present but blank-only list gets a Java null.
                    if (valueMap.containsKey(new Integer(i))) {
                        if (tempValue != null && !tempValue.isEmpty()) {
                            int nullCount = 0;
                            for (int k = 0, size = tempValue.size(); k < size; k++) {
                                if (tempValue.get(k) == null || StringUtils.isEmpty(Utils.objectToString(tempValue.get(k))))
                                    nullCount++;
                                function.addData(tempValue.get(k));
                            }
                            // If every raw value is null or an empty string, the cell is null
                            // instead of the function's result over blanks.
                            if (nullCount == tempValue.size()) {
                                rowValueList.add(null);
                            } else {
                                value = function.getResult();
                                // The aggregate is coerced to a Number and round-tripped through
                                // the stable string and number helpers before being stored.
                                Number num = Utils.objectToNumber(value, false);
                                rowValueList.add(StableUtils.string2Number(StableUtils.convertNumberStringToString(num)));
                            }
                        } else {
                            rowValueList.add(null);
                        }
                        // Reset per category so one category's values do not leak into the next
                        // result.
                        function.reset();
                    } else {
                        rowValueList.add("null");
                    }
                }
            }
            valueList.add(rowValueList.toArray());
        }
    }

    /**
     * Builds series key to (category index to list of raw cell values). For example, if
     * getCategoryIndex returns 0, 1, 0 for three rows with values 1, 2, 3, the map is {0:[1,3],
     * 1:[2]}.
     */
    private void addValuesInValueList(DataModel dm, Object[] seriesNames, int[] seriesLoc, Map seriesCateValueMap,
                                      Object nullObj) throws TableDataException {
        for (int i = 0; i < chartSummaryColumn.length; i++) {
            int column = seriesLoc[i];
            for (int j = 0, rowCount = dm.getRowCount(); j < rowCount; j++) {
                Object obj = seriesNames[i];
                if(obj == null) {
                    obj = nullObj;
                }
                Map valueMap = (Map)seriesCateValueMap.get(obj);
                if (valueMap == null) {
                    valueMap = new HashMap();
                    seriesCateValueMap.put(obj, valueMap);
                }
                //放到getCategoryIndex ，因为可能会变
                int row = getCategoryIndex(dm, j);
                List tempValue = (List)valueMap.get(new Integer(row));
                if (tempValue == null) {
                    tempValue = new ArrayList();
                    valueMap.put(new Integer(row), tempValue);
                }
                tempValue.add(dm.getValueAt(j, column));
            }
        }
    }

	/**
	 * Maps each summary column to the first model column whose name matches under
	 * tableDataColumnNameEquals. Columns with no match keep -1.
	 */
	protected int[] createSeriesNameArray(DataModel dm) throws TableDataException {
		final int[] seriesLoc = new int[chartSummaryColumn.length];

		for (int i = 0; i < seriesLoc.length; i++) {
			seriesLoc[i] = -1;
		}

		for (int i = 0, len = chartSummaryColumn.length; i < len; i++) {
			for (int k = 0; k < dm.getColumnCount(); k++) {
				if (ComparatorUtils.tableDataColumnNameEquals(chartSummaryColumn[i].getName(), dm.getColumnName(k))) {
					seriesLoc[i] = k;
					break;
				}
			}
		}
		return seriesLoc;
	}

	/**
     * Create data config.
     */
    @Override
    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = super.createDataConfig();
        if (chartSummaryColumn != null) {
            JSONArray ja = new JSONArray();
            for(ChartSummaryColumn summary: chartSummaryColumn) {
                ja.put(summary.toJSONObject());
            }
            jo.put("summaryColumns", ja);
        }
        return jo;
    }

    @Override
    public String getDataDefinitionType(){
        return "MutiColumnDefinition";
    }

	public void setChartSummaryColumn(ChartSummaryColumn[] chartSummaryColumn) {
		this.chartSummaryColumn = chartSummaryColumn;
	}

	public ChartSummaryColumn[] getChartSummaryColumn() {
		return chartSummaryColumn;
	}

	/**
     * 写入XML
     *
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The parent's content is written first, then each summary column, all inside one
        // MoreNameCDDefinition element; readXML picks the ChartSummaryColumn children back up.
        writer.startTAG(XML_TAG);
        // 写入父类的XML
        super.writeXML(writer);
        //系列
        if(chartSummaryColumn != null) {
        	for(int i = 0; i < chartSummaryColumn.length; i++){
        		chartSummaryColumn[i].writeXML(writer);
        	}
        }
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
    	super.readXML(reader);
        // Called once per node. Each ChartSummaryColumn child grows the array by one and keeps
        // document order; reading into an instance that already holds columns appends to them
        // rather than replacing them.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ChartSummaryColumn")) {
            	ChartSummaryColumn summryColumn = (ChartSummaryColumn)reader.readXMLObject(new ChartSummaryColumn());
                if(chartSummaryColumn == null){
                	chartSummaryColumn = new ChartSummaryColumn[]{summryColumn};
                } else {
                	ChartSummaryColumn[] temp = chartSummaryColumn;
					chartSummaryColumn = new ChartSummaryColumn[chartSummaryColumn.length + 1];
					System.arraycopy(temp, 0, chartSummaryColumn, 0, temp.length);
					chartSummaryColumn[temp.length] = summryColumn;
                }
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
    	// Summary columns are cloned one by one, so editing the copy's columns does not change the
    	// original's.
    	MoreNameCDDefinition cddenfinition = (MoreNameCDDefinition)super.clone();
        if(chartSummaryColumn != null) {
        	ChartSummaryColumn[] temp = new ChartSummaryColumn[chartSummaryColumn.length];
			for (int i = 0; i < chartSummaryColumn.length; i++) {
				temp[i] = (ChartSummaryColumn)chartSummaryColumn[i].clone();
			}
			cddenfinition.setChartSummaryColumn(temp);
        }
        return cddenfinition;
    }


    /**
     * 比较对象是否相等
     *
     * @return 相等返回TRUE
     */
    @Override
    public boolean equals(Object o) {
        // Equal only when the summary column arrays match under ComparatorUtils and the parent's
        // equals also holds.
        if (!(o instanceof MoreNameCDDefinition)) {
            return false;
        }
        MoreNameCDDefinition cddenfinition = (MoreNameCDDefinition)o;
        return
                ComparatorUtils.equals(cddenfinition.chartSummaryColumn, this.chartSummaryColumn)
                        && super.equals(o);
    }

}
