/*
 * Builds and stores a map chart's settings and turns map layer data into a drawable glyph.
 * addSeries2PlotGlyph walks the map layers downward from mapName, using either the vector or the
 * bitmap map attributes. For each region it creates one DataPoint4Map, adds child-region values
 * into their parent and places the point in a heat-color series. The same pass records
 * child-to-parent layer names in fromMapNames, which getAllStartMapName later reads to choose the
 * displayed map. createPlotGlyph copies the settings onto a MapPlotGlyph and attaches a bubble,
 * pie or bar template when mapType asks for a combined chart. checkMapType keeps plot pointing at
 * the sub-plot selected by mapType and runs after mapType changes and after readXML.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.MapXMLHelper;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartEnumDefinitions;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.base.MapSvgAttr;
import com.fr.chart.base.MapSvgXMLHelper;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapChartData;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.BubblePlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Map;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MapAttr;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.MapPlotGlyph;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 提供一个地图的具体信息POJO。包含地图的显示名，地图的名称，热力图及热力图区间，以及当前地图层的地图数据POJO的层次结构。
 *
 */
public class MapPlot extends Plot {

	private static final long serialVersionUID = 8037342693603720271L;
	/**
	 * Default root map, the localized China map name. addSeries2PlotGlyph starts its walk at this
	 * layer, and its attributes supply the drill-down target and data name for regions of every
	 * layer, not only the root.
	 */
	private String mapName = Inter.getLocText("Fine-Engine_Chart_Map_China");
	private boolean isSvgMap = true;//默认矢量地图。
	private MapHotAreaColor hotAreaColor = new MapHotAreaColor();
	/**
	 * Layer names from the root down to the layer on show. createPlotGlyph reads it through
	 * getAllStartMapName; null or empty leaves mapName as the glyph's map name.
	 */
	private String[] currentShowName = null;//当前显示的地图的层次名。
	/**
	 * Key is a child layer name, value is the layer it was reached from. Each addSeries2PlotGlyph
	 * pass clears and refills it, so getAllStartMapName only sees the links of the latest pass.
	 */
	private HashMap fromMapNames = new HashMap();//保存地图的下级地图和上级地图的对应关系。故名思意from。。to。

	//特殊地图
	private ChartEnumDefinitions.MapType mapType = ChartEnumDefinitions.MapType.Map_Normal;
	private boolean isHeatMap = true;//热力图。是否显示热力图区域，默认为现在热力图。
	/**
	 * Index into each region's list of title values. That value sets the point value and color
	 * band, bounds the min/max range, and names the series left out of combined legends; the
	 * legend builders treat -1 as no excluded series.
	 */
	private int heatIndex = 0;//第几套数据为热力图判断依据。默认是0
    //组合图对象。是最后需显示到面板的对象。
    private Plot plot = null;

	/**
	 * All three sub-plots are kept whatever mapType is, and all three are written, read and
	 * cloned. Only the one chosen by checkMapType is drawn and exposed through plot.
	 */
	private BubblePlot bubblePlot = new BubblePlot();
	private PiePlot piePlot = new PiePlot();
	private Bar2DPlot bar2DPlot = new Bar2DPlot();
	public static final String XML_TAG = "MapPlot";
	/**
	 * Built once in the static block. defaultChartData hands out this same instance to every
	 * caller, so a change made by one caller is seen by all.
	 */
	public static final MapChartData MAP_CHART_DATA = new MapChartData();
	//兼容旧版本的地图xmlTag
	private static final HashMap XML_NAMES = new HashMap();

    static {
		// getFirst registers every region with its first title value, and getSecond then adds a
		// second title value under the same region names. So getFirst must run first, and both run
		// once when the class loads.
		getFirst();
		getSecond();
    }

	/**
	 * Every construction puts the legacy English keys into the static XML_NAMES map, so the map is
	 * filled before any instance's readXML uses it. Later constructions overwrite each value with
	 * the localized text of the locale current at that time.
	 */
	public  MapPlot() {
		XML_NAMES.put("World", Inter.getLocText("Fine-Engine_Chart_World_Map"));//世界地图
		XML_NAMES.put("China", Inter.getLocText("Fine-Engine_Chart_Map_China"));//中国地图
		XML_NAMES.put("Anhui",Inter.getLocText("Fine-Engine_Chart_Map_Anhui"));//安徽省
		XML_NAMES.put("Aomen",Inter.getLocText("Fine-Engine_Chart_Map_Aomenbandao"));//澳门半岛
		XML_NAMES.put("Beijing",Inter.getLocText("Fine-Engine_Chart_Map_Beijing"));//北京
		XML_NAMES.put("Tianjin",Inter.getLocText("Fine-Engine_Chart_Map_Tianjing"));//天津
		XML_NAMES.put("Hebei",Inter.getLocText("Fine-Engine_Chart_Map_Hebei"));//河北
		XML_NAMES.put("Shanxi",Inter.getLocText("Fine-Engine_Chart_Map_Shanxi"));//山西
		XML_NAMES.put("Nei Mongol",Inter.getLocText("Fine-Engine_Chart_Map_Neimenggu"));//内蒙古
		XML_NAMES.put("Liaoning",Inter.getLocText("Fine-Engine_Chart_Map_Liaoning"));//辽宁
		XML_NAMES.put("Jilin",Inter.getLocText("Fine-Engine_Chart_Map_Jilin"));//吉林
		XML_NAMES.put("Heilongjiang",Inter.getLocText("Fine-Engine_Chart_Map_Heilongjiang"));//黑龙江
		XML_NAMES.put("Shanghai",Inter.getLocText("Fine-Engine_Chart_Map_Shanghai"));//上海
		XML_NAMES.put("Jiangsu",Inter.getLocText("Fine-Engine_Chart_Map_Jiangsu"));//江苏
		XML_NAMES.put("Zhejiang",Inter.getLocText("Fine-Engine_Chart_Map_Zhejiang"));//浙江
		XML_NAMES.put("Fujian",Inter.getLocText("Fine-Engine_Chart_Map_Fujian"));//福建
		XML_NAMES.put("Jiangxi",Inter.getLocText("Fine-Engine_Chart_Map_Jiangxi"));//江西
		XML_NAMES.put("Shandong",Inter.getLocText("Fine-Engine_Chart_Map_Shandong"));//山东
		XML_NAMES.put("Henan",Inter.getLocText("Fine-Engine_Chart_Map_Henan"));//河南
		XML_NAMES.put("Guangdong",Inter.getLocText("Fine-Engine_Chart_Map_Guangdong"));//广东
		XML_NAMES.put("Guangxi",Inter.getLocText("Fine-Engine_Chart_Map_Guangxi"));//广西
		XML_NAMES.put("Hainan",Inter.getLocText("Fine-Engine_Chart_Map_Hainan"));//海南
		XML_NAMES.put("Chongqing",Inter.getLocText("Fine-Engine_Chart_Map_Chongqing"));//重庆
		XML_NAMES.put("Sichuan",Inter.getLocText("Fine-Engine_Chart_Map_Sichuan"));//四川
		XML_NAMES.put("Guizhou",Inter.getLocText("Fine-Engine_Chart_Map_Guizhou"));//贵州
		XML_NAMES.put("Yunnan",Inter.getLocText("Fine-Engine_Chart_Map_Yunnan"));//云南
		XML_NAMES.put("Xizang",Inter.getLocText("Fine-Engine_Chart_Map_Xizang"));//西藏
		XML_NAMES.put("Shaanxi",Inter.getLocText("Fine-Engine_Chart_Map_Shaanxi"));//陕西
		XML_NAMES.put("Gansu",Inter.getLocText("Fine-Engine_Chart_Map_Gansu"));//甘肃
		XML_NAMES.put("Qinghai",Inter.getLocText("Fine-Engine_Chart_Map_Qinghai"));//青海
		XML_NAMES.put("Ningxia",Inter.getLocText("Fine-Engine_Chart_Map_Ningxia"));//宁夏
		XML_NAMES.put("Xinjiang",Inter.getLocText("Fine-Engine_Chart_Map_Xinjiang"));//新疆
		XML_NAMES.put("Taiwan",Inter.getLocText("Fine-Engine_Chart_Map_Taiwan"));//台湾
		XML_NAMES.put("Xianggangdao",Inter.getLocText("Fine-Engine_Chart_Map_Xianggang"));//香港岛
		//设置散点图的默认气泡尺寸为50
		bubblePlot.setMaxBubblePixel(50);
	}

	/**
	 * 地图对应的绘制的对象。
	 * @param plotChartData 绘制所需要的数据。
	 * @return 地图需绘制的GLYPH。
	 */
	public PlotGlyph createPlotGlyph(final ChartData plotChartData) {
		MapPlotGlyph mpg = new MapPlotGlyph();
		install4PlotGlyph(mpg,plotChartData);
		// The cast means plotChartData must be a MapChartData; any other ChartData type throws
		// ClassCastException here.
		final MapChartData newplotChartData = (MapChartData) plotChartData;
		mpg.setMapData(newplotChartData);
		// mapName is only the starting value. getAllStartMapName below may replace it with a name
		// derived from currentShowName and the child-to-parent links.
		mpg.setMapName(mapName);
		mpg.setSvgMap(isSvgMap);
		mpg.setHeatMap(isHeatMap);
		mpg.setHeatIndex(heatIndex);
		mpg.setMapType(mapType);
		//初始化地图组合属性对象。
		setCombinePlotGlyph(mpg);
		//arrayName再组合绘图情况下使用
		getAllStartMapName(currentShowName, mpg);
		// The heat colors are attached before the area-value calculation and the label step, which
		// both run on the glyph's current settings.
		mpg.setAreaColors(hotAreaColor);
		mpg.calculateGlyphFromAreaValue();//根据MapAreaValue工作
		createDataPointLabel4CombineGlyph(mpg);//处理标签。
		//在单图地图中显示第一套系列占总量的百分比。
		if(mapType == ChartEnumDefinitions.MapType.Map_Normal && isHeatMap) {
			mpg.calculateMapTitlePercentValue();
		}
		return mpg;
	}
	//设置组合绘图的对象。
	private void setCombinePlotGlyph(MapPlotGlyph mpg){
		// Map_Normal and any other type attaches no sub-glyph. The bubble template is drawn from
		// the shared BUBBLE_CHART_DATA, while pie and column use their own defaultChartData so the
		// combined drawing has data to place; each copies its sub-plot's combined size.
		switch (mapType){
			case Map_Bubble:
                BubblePlotGlyph bpg = (BubblePlotGlyph)bubblePlot.createPlotGlyph(BubblePlot.BUBBLE_CHART_DATA);
                bpg.setCombinedSize(bubblePlot.getCombinedSize());
                mpg.setBubblePlotGlyph(bpg);
				break;
			case Map_Pie:
                PiePlotGlyph ppg = (PiePlotGlyph)piePlot.createPlotGlyph(piePlot.defaultChartData());
				ppg.setCombinedSize(piePlot.getCombinedSize());
                mpg.setPiePlotGlyph(ppg);
				break;
			case Map_Column:
                //这两种图需要提供默认数据，否则组合绘图显示位置时没有数据。
                Bar2DPlotGlyph b2Dpg = (Bar2DPlotGlyph)bar2DPlot.createPlotGlyph(bar2DPlot.defaultChartData());
                mpg.setBar2DPlotGlyph(b2Dpg);
				//设置尺寸大小。
				b2Dpg.setCombinedSize(bar2DPlot.getCombinedSize());
				break;
			default:break;
		}
	}

	/**
	 * Picks the map name to show from several layer names. A single non-empty name is used
	 * directly. Otherwise every entry is lifted to its parent layer again and again until all
	 * entries agree or one becomes empty. Example: ["A","B"] with A→P and B→P in fromMapNames; the
	 * first pass gives ["P","P"], all equal, so the glyph's map name becomes P. A null or empty
	 * array changes nothing.
	 */
	private void getAllStartMapName(String[] arrayKey, MapPlotGlyph mpg) {
		if(arrayKey != null && arrayKey.length > 0) {
			if(arrayKey.length == 1 && StringUtils.isNotEmpty(arrayKey[0])) {
				mpg.setMapName(arrayKey[0]);
				return;
			}
			boolean isOverCondition = false;
			// tempArrayKey is a copy, so the caller's entries (here currentShowName) stay as set
			// while each pass overwrites the copy's entries with their parent names.
			String[] tempArrayKey = arrayKey.clone();
			// The loop ends in only two ways: all lifted names are equal, or one of them is empty.
			// In the second case the glyph keeps the name set earlier.
			while(!isOverCondition) {
				for (int i = 0; i < tempArrayKey.length; i++) {
					// One pass lifts every entry exactly one layer up through fromMapNames, so
					// names that start at different depths are all moved together.
					tempArrayKey[i] = Utils.objectToString(fromMapNames.get(tempArrayKey[i]));
				}
				//如果所有数的next都是一样那么结束。否则一直运行下去。
				boolean isAllSame = true;
				// All names are equal exactly when every adjacent pair is equal. For a one-entry
				// array (empty first name) there are no comparisons and isAllSame stays true
				// unless the empty check below clears it.
				for(int i = 0; i < tempArrayKey.length - 1; i++) {
					if(!ComparatorUtils.equals(tempArrayKey[i], tempArrayKey[i + 1])) {
						isAllSame = false;
					}
				}
				//当其中一个为空的时候，说明数据有问题。不再循环
				for(int j = 0; j < tempArrayKey.length; j++) {
					// An empty lifted name overrides an all-equal result, so a broken chain never
					// sets an empty map name.
					if(StringUtils.isEmpty(tempArrayKey[j])) {
						isAllSame = false;
						isOverCondition = true;
						break;
					}
				}
				//如果所有数的next都是一样那么结束
				if(isAllSame) {
					mpg.setMapName(tempArrayKey[0]);
					isOverCondition = true;
				}
			}
		}
	}

	/**
	 * 按热力图区间加入系列和数据点。
	 * 
	 * @param plotGlyph 地图绘图对象
	 * @param plotChartData 地图数据
	 */
	protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData plotChartData) {
		// The cast requires MapChartData, as in createPlotGlyph.
		MapChartData newplotChartData = (MapChartData) plotChartData;
		// Cleared first so that links from an earlier map or earlier data do not mix into this
		// pass.
		fromMapNames.clear();
		int areaNumber = hotAreaColor.getAreaNumber();//热力图数量。默认是6层。有设置后从设置的数据。
		boolean isOtherColor = true;//如果不是只显示地图。就加入其他颜色的系列。
		// One series per heat color band plus one extra last series for regions with no data. With
		// 6 bands, series 0 to 5 hold the bands and series 6 holds the empty regions, the index
		// initDataPoint4Map uses as getSeriesSize() - 1.
		for(int i = 0; i < areaNumber + (isOtherColor ? 1 : 0); i++) {
			plotGlyph.addSeries(new DataSeries(i));
		}

        // Layer depth of the root; each recursive step into a lower layer passes nextIndex + 1.
        int nextIndex = 0;//下一级是没有父级地图Name的
		if(isSvgMap){
			// The root call passes mapName as both the parent and the layer, so the root layer
			// itself never gets an entry in fromMapNames.
			add4NextSeries4Svg(mapName, mapName, nextIndex, plotGlyph, newplotChartData, hotAreaColor);
		}
		else{
			add4NextSeries(mapName, mapName, nextIndex, plotGlyph, newplotChartData, hotAreaColor);
		}
		// Collects the range of the heatIndex values over every point that has an area value;
		// empty regions are skipped. maxData starts at 0, so the top of the range is never below
		// 0. Values 3 to 9 give min 3 and max 9, while values -5 to -2 give min -5 and max 0.
		double minDataTemp = Double.MAX_VALUE;
		double maxData = 0;

		for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
			DataSeries ds = plotGlyph.getSeries(i);
			int dataPointCount = ds.getDataPointCount();
			for(int j = 0; j < dataPointCount; j++) {
				//热力图根据heatIndex对应的那套数据取范围。
				MapAreaValue areaValue =  ((DataPoint4Map)ds.getDataPoint(j)).getAreaValue();
				if(areaValue != null) {
					double dataTemp = areaValue.getTitleValueByIndex(heatIndex);
					minDataTemp = Math.min(minDataTemp, dataTemp);
					maxData = Math.max(maxData, dataTemp);
				}
			}
		}
		// No point had an area value, so the range becomes 0 to 0 instead of keeping the MAX_VALUE
		// marker.
		if(minDataTemp == Double.MAX_VALUE) {
			minDataTemp = 0;
		}
		// The range is only known after all points exist. initDataPoint4Map picked each series
		// with getColorsIndex against the previous range, so the colors are refreshed here and
		// makeSurePointIndex then moves points into their correct band. Labels come last, once
		// every point sits in its final series.
		hotAreaColor.refreshMinMax(minDataTemp, maxData);
		hotAreaColor.initColor();
		makeSurePointIndex(plotGlyph, hotAreaColor);
		createDataPointLabel(plotGlyph);
	}

	//无其他系列。且datapointLabel的处理和其他图显示不同。
	protected void createDataPointLabel(PlotGlyph plotGlyph){
		// Totals and percentages are worked out for every map type. Per-series labels are made
		// only for Map_Normal; combined types are labelled through
		// createDataPointLabel4CombineGlyph.
		initTotalValue(plotGlyph);
		if(mapType == ChartEnumDefinitions.MapType.Map_Normal) {
			createDataLabel4EverySeries(plotGlyph);
		}
	}

	/**
	 * 为组合图处理Label
	 * @param mapPlotGlyph 地图绘图对象
	 */
	private void createDataPointLabel4CombineGlyph(MapPlotGlyph mapPlotGlyph){
		// Walks every region point and, only where both its combined glyph and that glyph's plot
		// glyph exist, walks the inner series and points.
		final int seriesSize = mapPlotGlyph.getSeriesSize();
		for (int i = 0; i < seriesSize; i++) {
			DataSeries ds = mapPlotGlyph.getSeries(i);
			int dataPointCount = ds.getDataPointCount();
			for(int j = 0; j < dataPointCount; j++) {
				DataPoint4Map mdp = (DataPoint4Map)ds.getDataPoint(j);
				//先判断每个区域显示的地图是否有显示组合绘图，如有地图，处理地图的标签。
				if(mdp.getCombineGlyph() != null && mdp.getCombineGlyph().getPlotGlyph() != null) {
					PlotGlyph combinePlotGlyph = mdp.getCombineGlyph().getPlotGlyph();
					int combineSeriesSize = combinePlotGlyph.getSeriesSize();
					for(int k = 0; k < combineSeriesSize; k++) {
						DataSeries dsPlot = combinePlotGlyph.getSeries(k);
						for(int m = 0; m < dsPlot.getDataPointCount(); m++) {
							DataPoint dp = dsPlot.getDataPoint(m);
							// Each inner bubble, pie or bar point is labelled together with the
							// map region point that carries it.
							createDataLabelWithDataPoint4Map(dp, mdp);
						}
					}
				}
			}
		}
	}

	//按系列名称汇总数据点的值，再计算各数据点的百分比。
	private void initTotalValue(PlotGlyph plotGlyph) {
		// Key is the data point's series name. add4NextSeries sets that to the layer name, so
		// totals are per map layer, not per color series.
		HashMap categoryAndTotal = new HashMap();
		final int seriesSize = plotGlyph.getSeriesSize();
		for(int i = 0; i < seriesSize; i++) {
			DataSeries ds = plotGlyph.getSeries(i);
			int dataPointCount = ds.getDataPointCount();
			for(int j = 0; j < dataPointCount; j++) {
				DataPoint dp = ds.getDataPoint(j);
				// The category index is the point's position inside its own DataSeries. It is set
				// even for null-valued points, before they are skipped.
				dp.setCategoryIndex(j);
				if(dp.isValueIsNull()){
					continue;
				}
				String slKey = dp.getSeriesName();
				// Adds onto the running sum for this series name. Points valued 30 and 70 in the
				// same layer give a total of 100.
				if(categoryAndTotal.containsKey(slKey)) {
					double sumTemp = Utils.objectToNumber(categoryAndTotal.get(slKey), false).doubleValue();
					categoryAndTotal.remove(slKey);
					categoryAndTotal.put(slKey, new Double(sumTemp + dp.getValue()));
				}
				else {
					categoryAndTotal.put(slKey, new Double(dp.getValue()));
				}
			}
		}

		// Percentages are worked out only after every total is complete.
		dealDataPointPercent(plotGlyph, categoryAndTotal);
	}

	private void dealDataPointPercent(PlotGlyph plotGlyph, HashMap categoryAndTotal) {
		final int seriesSize = plotGlyph.getSeriesSize();
		//根据系列名称分散，只有Map_Normal显示系列值和百分比才有用。
		for(int i = 0; i < seriesSize; i++) {
			DataSeries ds = plotGlyph.getSeries(i);
			int dataPointCount = ds.getDataPointCount();
			for(int j = 0; j < dataPointCount; j++) {
				DataPoint dp = ds.getDataPoint(j);
				if(dp.isValueIsNull()){
					continue;
				}
				double sumTemp = Utils.objectToNumber(categoryAndTotal.get(dp.getSeriesName()), false).doubleValue();
				// A zero total leaves the point's percent unchanged and avoids dividing by zero.
				// With a total of 100, points 30 and 70 get 0.3 and 0.7.
				if(sumTemp != 0){
					dp.setPercentValue(dp.getValue() / sumTemp);
				}
			}
		}
	}

    /**
     * 获取与本PLOT卡匹配的图例
     *
     * @param plotGlyph 图形对象
     * @return 图例对象
     */
	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
		// No glyph or no legend setting means no legend at all.
		if(plotGlyph == null) {
			return null;
		}
		if(this.getLegend() == null) {
			return null;
		}
		//从MapPlotGlyph中获取图例。
		MapPlotGlyph mpg = (MapPlotGlyph)plotGlyph;
		// Bitmap maps always use the color-band legend, whatever mapType is.
		if(!isSvgMap()) {
            //旧图品形式。各个层次加入XML的属性。只分类显示。新类型后不在用，为了兼容旧报表
            return createBitMapLegendGlyph();
		}
		//组合地图时，要显示不同的图例。否则依然显示区域颜色划分的图例。
		boolean isCombineShow = mapType != ChartEnumDefinitions.MapType.Map_Normal;
		DataPoint4Map mdp = mpg.getCurrentMapDataPoint();
        LegendGlyph glyph = new LegendGlyph();
		// A combined type builds its legend from the region the glyph reports as current. If that
		// region has no area value, glyph stays the empty LegendGlyph created just above.
		if(mdp != null && isCombineShow) {
			MapAreaValue mav = mdp.getAreaValue();
			if(mav != null) {
				LegendItem[] legendItems = new LegendItem[1];
				if(mapType == ChartEnumDefinitions.MapType.Map_Bubble) {
					legendItems = getLegendItems4Bubble(mav);
				}
				else {
					legendItems = getLegendItems4BarPie(mav);
				}
				if(getLegend() != null){
                    glyph = getLegend().createLegendGlyph(legendItems);
                }
			}
		}
		else {
			// A combined type with no current region, or a heat map, gets a legend with no items.
			// Only a plain map with the heat display off returns null.
			if(isCombineShow || isHeatMap) {
                if(getLegend() != null){
                    glyph = getLegend().createLegendGlyph(new LegendItem[]{});
                }
			}
			else {
                glyph = null;
            }
		}

		return glyph;
	}

    /**
     * 获取到一个图例选项集合
     * @param mav 区域数据
     * @return 图例选项集合
     */
	private LegendItem [] getLegendItems4Bubble(MapAreaValue mav) {
        LegendItem[] items;
		// Number of title values in the region, which is the number of value sets that could be
		// shown as bubbles.
		int seriesSize = mav.titleValueSize();

		Color [] colorArray = ChartBaseUtils.createFillColorArray(bubblePlot.getPlotFillStyle(), seriesSize);

		int lengthTemp = 1;
		//组合图中只显示一套数据，热力图判断依据系列被删除就无需显示图例了
		if(isHeatMap && heatIndex != -1 && seriesSize == 1) {
			lengthTemp = 0;
		}
		items = new LegendItem[lengthTemp];

		//暂时只显示一个颜色。
		if(lengthTemp > 0) {
			// Makes at most one item: the first title not used as the heat basis, colored with the
			// first fill color. Titles [Count, Sales] with heatIndex 0 and the heat display on
			// give one item labelled Sales; with the heat display off, Count is used.
			for(int i = 0; i < seriesSize; i++) {
				if(i == heatIndex && isHeatMap) {
					continue;
				}
				items[0] = new LegendItem(StringUtils.EMPTY);
				LineMarkerIcon lmi = new LineMarkerIcon();
				lmi.setBackground(ColorBackground.getInstance(colorArray[0]));
				items[0].setLineMarkerIcon(lmi);
				items[0].setLabel(mav.getTitleValue(i).getTitle());
				break;
			}
		}

		return items;
	}

	private LegendItem [] getLegendItems4BarPie(MapAreaValue mav) {
		int seriesSize = mav.titleValueSize();
		//MapAreaValue里面的系列值排除其中一套。实际它的系列Index也就不存在了。
		Color [] colorArray = ChartBaseUtils.createFillColorArray((mapType == ChartEnumDefinitions.MapType.Map_Column?bar2DPlot.getPlotFillStyle() : piePlot.getPlotFillStyle()), seriesSize);

		//图例颜色数组的下标。
		int colorIndex = 0;
		//先有多少系列有多少个。热力图判断依据系列需排除的再排除。
		int lengthTemp = isHeatMap && heatIndex != -1 ? (seriesSize - 1) : seriesSize;
		LegendItem[] items = new LegendItem[lengthTemp];
		// The colorIndex bound stops the loop once the array is full. If heatIndex is outside the
		// title range, nothing is skipped: with 3 titles and heatIndex 5, titles 0 and 1 fill the
		// 2 slots.
		for(int i = 0; i < seriesSize && colorIndex < lengthTemp; i++){
			if(isHeatMap && i == heatIndex) {
				continue;
			}
			items[colorIndex] = new LegendItem(StringUtils.EMPTY);
			LineMarkerIcon lmi = new LineMarkerIcon();
			// Colors are taken in order by colorIndex, not by title index, so skipping the heat
			// series leaves no gap in the palette.
			lmi.setBackground(ColorBackground.getInstance(colorArray[colorIndex]));
			items[colorIndex].setLineMarkerIcon(lmi);
			items[colorIndex].setLabel(mav.getTitleValue(i).getTitle());
			colorIndex++;
		}

		return items;
	}

	//旧版本的图例形式。
    private LegendGlyph createBitMapLegendGlyph() {
        if (this.getLegend() == null) {
            return new LegendGlyph();
        }
        //处理一下图例
        Color[] colorArray = hotAreaColor.initColor();
        LegendItem[] items = new LegendItem[colorArray.length];
        for (int i = 0; i < colorArray.length; i++) {
            items[i] = new LegendItem(StringUtils.EMPTY);
            LineMarkerIcon lmi = new LineMarkerIcon();
            lmi.setBackground(ColorBackground.getInstance(colorArray[i]));
            items[i].setLineMarkerIcon(lmi);
            items[i].setLabel(hotAreaColor.getLabelWithInt(i));
        }
        return this.getLegend().createLegendGlyph(items);
    }

	/**
	 * Creates one point per shape of the bitmap layer layerName and returns the sum of the title
	 * values of all its regions, which the caller uses as the parent region's value. nameFrom is
	 * the parent layer and nextIndex the depth.
	 */
	private MapAreaValue add4NextSeries(String nameFrom, String layerName, int nextIndex, PlotGlyph plotGlyph, MapChartData newplotChartData, MapHotAreaColor groupedHeatMap) {
		MapAttr mapAttr = (MapAttr)MapXMLHelper.getInstance().getMapAttr(layerName);
		// A layer name that cannot be found adds no points and returns a new, empty MapAreaValue.
		if(mapAttr == null) {
			//层次名称可能已被修改，找不到时返回空数据。
			return new MapAreaValue();
		}
		// The drill-down target and the default data name are looked up in the root map's
		// attributes, not in layerName's.
		MapAttr ma = (MapAttr)MapXMLHelper.getInstance().getMapAttr(mapName);
		MapAreaValue areaValueMax = new MapAreaValue();
		for (Iterator ite = mapAttr.shapeValuesIterator(); ite.hasNext();) {
			//nextKey地图shape的name, nameFrom上一级地图的区域名称
			final String nextKey = (String)ite.next();
			DataPoint4Map dp4map = new DataPoint4Map();
			dp4map.setNameFrom(nameFrom);
			dp4map.setLayerIndex(nextIndex);
			dp4map.setSeriesName(layerName);
			// Records the child-to-parent link that getAllStartMapName later follows; at the root
			// the two names are equal, so nothing is stored.
			if(!ComparatorUtils.equals(layerName, nameFrom)) {
				fromMapNames.put(layerName, nameFrom);
			}
			String nextLayerName = ma.getLayerTo(nextKey);
			String dataUseName = getDataUseName(ma, nextKey, layerName);
			// Drill-down flags are set only when the chart data allows lower layers. Otherwise
			// every point is marked as a leaf with an empty target.
			if(newplotChartData.isHasLayerTo()) {
				dp4map.setHasNextTo(StringUtils.isNotBlank(nextLayerName) ? true : false);
				dp4map.setNameLayerTo(nextLayerName);
			} else {
				dp4map.setHasNextTo(false);
				dp4map.setNameLayerTo(StringUtils.EMPTY);
			}
			// The data name, used to find the region's values, becomes the category name, while
			// the raw shape key is kept as the original name.
			dp4map.setCategoryName(dataUseName);
			dp4map.setCategoryOriginalName(nextKey);
			initDataPoint4Map(nextLayerName, layerName, dataUseName, nextIndex, plotGlyph, newplotChartData, groupedHeatMap, dp4map, areaValueMax);
		}
		// Holds the position-wise sum of the values of every region in this layer, built by
		// checkMapAreaTitle.
		return areaValueMax;
	}

	//区别图库地图。逻辑统一。
	private MapAreaValue add4NextSeries4Svg(String nameFrom, String layerName, int nextIndex, PlotGlyph plotGlyph, MapChartData newplotChartData, MapHotAreaColor groupedHeatMap) {
		MapSvgAttr mapSvgAttr = MapSvgXMLHelper.getInstance().getMapAttr(layerName);
		if (mapSvgAttr == null) {
			//层次名称可能已被修改，找不到时返回空数据。
			return new MapAreaValue();
		}
		MapSvgAttr mapsvgAttrCurrent = MapSvgXMLHelper.getInstance().getMapAttr(mapName);
		MapAreaValue areaValueMax = new MapAreaValue();
		for (Iterator ite = mapSvgAttr.shapeValuesIterator(); ite.hasNext(); ) {
			final String nextKey = (String) ite.next();
			DataPoint4Map dp4map = new DataPoint4Map();
			dp4map.setNameFrom(nameFrom);
			dp4map.setLayerIndex(nextIndex);
			dp4map.setSeriesName(layerName);
			if (!ComparatorUtils.equals(layerName, nameFrom)) {
				fromMapNames.put(layerName, nameFrom);
			}
			String nextLayerName = mapsvgAttrCurrent.getLayerTo(nextKey);
			String dataUseName = getDataUseName4Svg(mapsvgAttrCurrent, nextKey, layerName);
			if (newplotChartData.isHasLayerTo()) {
				dp4map.setHasNextTo(StringUtils.isNotBlank(nextLayerName) ? true : false);
				dp4map.setNameLayerTo(nextLayerName);
			} else {
				dp4map.setHasNextTo(false);
				dp4map.setNameLayerTo(StringUtils.EMPTY);
			}
			dp4map.setCategoryName(dataUseName);
			dp4map.setCategoryOriginalName(nextKey);
			initDataPoint4Map(nextLayerName, layerName, dataUseName, nextIndex, plotGlyph, newplotChartData, groupedHeatMap, dp4map, areaValueMax);
		}

		return areaValueMax;
	}

	/**
	 * A point leads to a lower layer only when it is marked as having one, the data allows
	 * drilling, the target is not blank, and the target differs from nameFrom. Callers pass the
	 * layer being walked as nameFrom, so a region that points back to its own layer does not start
	 * a new walk into it.
	 */
	private boolean isPointComNext(DataPoint4Map mdp, MapChartData newplotChartData, String nameFrom, String nextLayerName) {
		return mdp.isHasNextTo() && newplotChartData.isHasLayerTo() && //父级是否显示下级
				!ComparatorUtils.equals(nameFrom, nextLayerName) && //下级是否保留。
				StringUtils.isNotBlank(nextLayerName);
	}

	/**
	 * Sets the point's value, area value and series. It prefers the summed values of the region's
	 * lower layer, falls back to the region's own data, and uses the last, empty series when
	 * neither has values. The chosen values are also added into areaValueMax, so totals pass up
	 * one layer at a time.
	 */
	private void initDataPoint4Map(String nextLayerName, String layerName, String dataUseName, int nextIndex, PlotGlyph plotGlyph, MapChartData newplotChartData, MapHotAreaColor groupedHeatMap, DataPoint4Map dp4map, MapAreaValue areaValueMax) {
		int seriesIndex = 0;
		// The region's own data, found by its data name, not by its shape key.
		MapAreaValue mavTemp = (MapAreaValue) newplotChartData.getMapData(dataUseName);
		if (isPointComNext(dp4map, newplotChartData, layerName, nextLayerName)) {
			// Recurses one layer down and returns that layer's summed values; the same vector or
			// bitmap path is used at every depth.
			MapAreaValue mav = isSvgMap ? add4NextSeries4Svg(layerName, nextLayerName, nextIndex + 1, plotGlyph, newplotChartData, groupedHeatMap) : add4NextSeries(layerName, nextLayerName, nextIndex + 1, plotGlyph, newplotChartData, groupedHeatMap);
			// The lower layer gave no values, so the region's own data is used when it exists.
			if (mav.isTitleValueNull()) {
				if (!mavTemp.isTitleValueNull()) {
					//有指定路径，无下级。选取当前路径上的区域数据
					double valueTemp = mavTemp.getTitleValueByIndex(heatIndex);
					dp4map.setValue(valueTemp);
					dp4map.setAreaValue(mavTemp);
					//地级汇总到省级，省级在按汇总值区域显示地图。
					checkMapAreaTitle(areaValueMax, mavTemp);
					seriesIndex = groupedHeatMap.getColorsIndex(valueTemp);
				} else {
					dp4map.setValue(0);
					dp4map.setValueIsNull(true);
					//此时value为0，所以给出最后的Index系列。
					seriesIndex = plotGlyph.getSeriesSize() - 1;
				}
			} else {
				// The lower layer's sums replace the region's own data, even if the region has
				// data of its own. Children valued 40 and 60 give this region 100 at heatIndex.
				dp4map.setValue(mav.getTitleValueByIndex(heatIndex));
				dp4map.setAreaValue(mav);
				// Passes this region's values up into its parent's running sum.
				checkMapAreaTitle(areaValueMax, mav);
				seriesIndex = groupedHeatMap.getColorsIndex(mav.getTitleValueByIndex(heatIndex));
			}
		} else {
			if (mavTemp.isTitleValueNull()) {
				dp4map.setValue(0);
				dp4map.setValueIsNull(true);
				//此时value为0，所以给出最后的Index系列。
				seriesIndex = plotGlyph.getSeriesSize() - 1;
			} else {
				double valueTemp = mavTemp.getTitleValueByIndex(heatIndex);
				dp4map.setValue(valueTemp);
				dp4map.setAreaValue(mavTemp);
				//地级汇总到省级，省级在按汇总值区域显示地图。
				checkMapAreaTitle(areaValueMax, mavTemp);
				seriesIndex = groupedHeatMap.getColorsIndex(valueTemp);
			}
		}

		dp4map.setSeriesIndex(seriesIndex);

		// Series 0 to areaNumber-1 are the color bands and the last series holds regions without
		// data; makeSurePointIndex later moves points whose band changes once the range is
		// refreshed.
		DataSeries ds = plotGlyph.getSeries(seriesIndex);
		ds.addDataPoint(dp4map);
	}

	//把区域的各套数据值汇总到上一级区域。
	private void checkMapAreaTitle(MapAreaValue areaValueMax, MapAreaValue dataValue) {
		// The first region's titles are copied into new MapTitleValue objects, so adding to the
		// sum later never changes that region's own values.
		if(areaValueMax.isTitleValueNull()) {
			for(int k = 0, len = dataValue.titleValueSize(); k < len; k++) {
				MapTitleValue mtv = dataValue.getTitleValue(k);
				areaValueMax.addTitleValue(new MapTitleValue(mtv.getTitle(), mtv.getValue()));
			}
		}
		else {
			// Later regions are added by position, not by title name. Sums [10,5] plus [3,2]
			// become [13,7].
			for(int k = 0, len = dataValue.titleValueSize(); k < len; k++) {
				MapTitleValue mtv = dataValue.getTitleValue(k);
				MapTitleValue mtvMax = areaValueMax.getTitleValue(k);
				mtvMax.setValue(mtvMax.getValue() + mtv.getValue());
			}
		}
	}

	//获取数据所用的区域名称，有父级地图时从当前层的地图中取。
    private String getDataUseName(MapAttr ma, String nextKey, String layer) {
		// The default data name comes from the root map's attributes. For a lower layer, that
		// layer's own attributes decide instead, when the layer is found.
		String nextName = Utils.objectToString(ma.getNameToValue(nextKey));
		if(!ComparatorUtils.equals(layer, mapName)) {//说明有父级级
			MapAttr next = (MapAttr)MapXMLHelper.getInstance().getMapAttr(layer);
			if(next != null) {
				nextName = Utils.objectToString(next.getNameToValue(nextKey));
			}
		}
		return nextName;
	}

	//同上。区别矢量图库地图。
	private String getDataUseName4Svg(MapSvgAttr ma, String nextKey, String layer) {
		// Same choice as getDataUseName, but for vector attributes, whose lookup already returns a
		// String.
		String nextName = ma.getNameToValue(nextKey);
		if(!ComparatorUtils.equals(layer, mapName)) {//说明有父级级
			MapSvgAttr next = MapSvgXMLHelper.getInstance().getMapAttr(layer);
			if(next != null) {
				nextName = next.getNameToValue(nextKey);
			}
		}
		return nextName;
	}

	/**
	 * 修改地图中的热力图时，重新对系列赋值。
	 * @param plotGlyph 地图绘图对象
	 * @param colors 热力图对象
	 */
	private void makeSurePointIndex(PlotGlyph plotGlyph, MapHotAreaColor colors) {
		// Moves each point with a value into the series of its color band, using the range
		// refreshed just before in addSeries2PlotGlyph.
		HashMap categoryAndTotal = new HashMap();
		final int seriesSize = plotGlyph.getSeriesSize();
		for (int i = 0; i < seriesSize; i++) {
			DataSeries ds = plotGlyph.getSeries(i);
			for (int j = 0; j < ds.getDataPointCount(); j++) {
				DataPoint dp = ds.getDataPoint(j);
				if(dp.isValueIsNull()){
					continue;
				}
				//颜色区间和所在系列对不上时，移到对应的系列中。
                int index = colors.getColorsIndex(dp.getValue());
                // A point moved to a later series is met again there and stays, because its band
                // then matches that series. Points without a value keep their place in the last
                // series.
                if(index != i){
                    ds.removeDataPoint(dp);
                    dp.setSeriesIndex(index);
                    DataSeries dsn = plotGlyph.getSeries(index);
                    dsn.addDataPoint(dp);
                    j--;
                }
			}
		}
		dealDataPointPercent(plotGlyph, categoryAndTotal);
	}

	/**
	 * 设置地图热力图对象。
	 * @param areaColor 地图热力图对象
	 */

	public void setMapAreaColor(MapHotAreaColor areaColor) {
		this.hotAreaColor = areaColor;
	}

	/**
	 * 获取地图热力图对象。
	 * @return 热力图对象
	 */

	public MapHotAreaColor getMapAreaColor() {
		return this.hotAreaColor;
	}

	/**
	 * 获取特殊地图类型。
	 * @return 特殊地图类型
	 */
	public ChartEnumDefinitions.MapType getMapType() {
		return mapType;
	}

	/**
	 * <p>
	 * Returns detail type
	 * </p>
	 *
	 * @return detail Type
	 */
	public int getDetailType() {
		// The detail type is the position of mapType in its enum's declaration order, so
		// reordering that enum changes this number.
		return getMapType().ordinal();
	}

	/**
	 * 设置地图扩展样式
	 * @param mapType 地图显示扩展样式
	 */
	
	public void setMapType(ChartEnumDefinitions.MapType mapType) {
		// checkMapType runs right after the change so that plot always matches the new type.
		this.mapType = mapType;
		checkMapType();
	}

	/**
	 * <p>
	 * 判断是否按层次显示热力图。
	 * </p>
	 *
	 * @return 是否按层次显示热力图
	 */
	public boolean isHeatMap() {
		return this.isHeatMap;
	}

	/**
	 * <p>
	 * 设置是否按层次显示热力图
	 * </p>
	 *
	 * @param isHeat 设置按层次显示热力图
	 */
	
	public void setHeatMap(boolean isHeat) {
		this.isHeatMap = isHeat;
	}

	/**
	 * <p>
	 * 获取热力图判断依据的是第几套指标。
	 * </p>
	 *
	 * @return 第几套系列
	 */
	public int getHeatIndex() {
		return this.heatIndex;
	}

	/**
	 * <p>
	 *  设置热力图判断依据的是第几套数据系列。
	 * </p>
	 *
	 * @param heatIndex 第几套数据系列。
	 */
	
	public void setHeatIndex(int heatIndex) {
		// No range check here; createPlotGlyph passes the value on as it is, and the legend
		// builders treat -1 as no excluded series.
		this.heatIndex = heatIndex; 
	}

    

    /**
     * 获取对应的Plot的选项卡界面名
     *
     * @return 图表数据点pane名
     */
    public String getPlotDataPaneName() {
        return "MapPlot";
    }

    /**
	 * <p>
	 *  设置当前主显示地图的名称。
	 * @param str String 主显示地图名称。
	 */
	
	public void setMapName(String str) {
		this.mapName = str;
	}

	/**
	 * <p>
	 *  获取矢量地图类型。
	 * </p>
	 *
	 * @return 是否是矢量图
	 */
	public boolean isSvgMap() {
		return isSvgMap;
	}

	/**
	 * <p>
	 *  设置地图样式。
	 * @param isSvgMap boolean 是否是矢量图
	 */
	
	public void setSvgMap(boolean isSvgMap) {
		this.isSvgMap = isSvgMap;
	}

	/**
	 * <p>
	 *  MapPlot 结合特殊显示图形 存储在plot中。
	 * </p>
	 *
	 * @return 当前的绘图样式。
	 */

	public Plot getCurrentCombinedPlot() {
        // Re-syncs plot before returning it, because readXML and clone may have replaced the
        // sub-plot objects since plot was last set.
        checkMapType();
		return plot;
	}

	/**
	 * <p>
	 * 地图名称。
	 * </p>
	 *
	 * @return 当前地图名称
	 */
	public String getMapName() {
		return mapName;
	}

	/**
	 * <p>
	 *  获取当前显示地图的层级名称，从根层级到当前层级。
	 * </p>
	 *
	 * @return 当前显示的地图的层级名称。
	 */
	public String[] getCurrentShowName() {
		// Returns the stored array itself, so changing its entries changes what the next
		// createPlotGlyph resolves.
		return currentShowName;
	}

	/**
	 * <p>
	 *  设置当前显示地图的层级名称，从根层级到当前层级。
	 * </p>
	 *
	 * @param names String[] 从根到当前层的名称地图名称。
	 */
	
	public void setCurrentShowName(String[] names) {
		this.currentShowName = names;
	}

	/**
	 * 判断是否有轴。
	 * @return 是否有轴。
	 */
	public boolean isHaveAxis() {
		return false;
	}

	/**
	 * 判断是否是地图类型的plot
	 * @param plot Plot，要核对的plot
	 * @return 是否匹配类型
	 */
	public boolean matchPlotType(Plot plot) {
		// instanceof also matches subclasses, unlike accept at the end of this class, which
		// requires the exact class.
		return plot instanceof MapPlot;
	}

	public ChartData defaultChartData() {

		// Always the shared static data, never a fresh copy.
		return MAP_CHART_DATA;
	}

	/**
	 * @return 数据集。
	 *
	 */
	public ChartData createNullChartData(){
		// A new, empty MapChartData on each call, unlike defaultChartData.
		return new MapChartData();
	}


	/**
	 * Registers every region name with one MapAreaValue holding a single title value; getSecond
	 * adds a second title to these same names.
	 */
	private static final void getFirst() {
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_China"), //中国 
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1000)));//数量
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Xinjiang"), //新疆
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 300)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Guangdong"), //广东
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 200)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Fuzhou"), //福州
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Tianjing"), //天津
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 600)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Huhehaote"), //呼和浩特
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 700)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Shenyang"), //沈阳
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 800)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Changchun"), //长春
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 900)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Haerbin"), //哈尔滨
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1000)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Hangzhou"), //杭州
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Hefei"), //合肥
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1200)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Nanchang"), //南昌
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1300)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Jinan"), //济南
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1400)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Wuhan"), //武汉
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1500)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Changsha"), //长沙
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 1600)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Guangzhou"), //广州
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 500)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Nanning"), //南宁
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 600)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Haikou"), //海口
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 500)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Chengdu"), //成都
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Guiyang"), //贵阳
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 200)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Kunming"), //昆明
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 300)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Lasa"), //拉萨
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 400)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_XiAn"), //西安
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 500)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Yinchuan"), //银川
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Wulumuqi"), //乌鲁木齐
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 500)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Shijiazhuang"), //石家庄
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 300)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Taiyuan"), //太原
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 300)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Shanghai"), //上海
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Chongqing"), //重庆
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 200)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Lanzhou"), //兰州
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Xining"), //西宁
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Nanjing"), //南京
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 300)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Zhengzhou"), //郑州
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 100)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Taibei"), //台北
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 200)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Zhongxiqu"), //中西区
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 300)));
		MAP_CHART_DATA.addMapData(Inter.getLocText("Fine-Engine_Chart_Map_Aomenbandao"), //澳门半岛
				new MapAreaValue(new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Title"), 500)));
	}
	//第二套测试数据。
	private static final void getSecond(){
		// Adds a second title value under each region name that getFirst registered, so every
		// default region ends up with two value sets.
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_China"), //中国 
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 800));//数量
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Xinjiang"), //新疆
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 600));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Guangdong"), //广东
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 100));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Fuzhou"), //福州
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 400));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Tianjing"), //天津
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 800));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Huhehaote"), //呼和浩特
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 500));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Shenyang"), //沈阳
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 300));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Changchun"), //长春
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 300));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Haerbin"), //哈尔滨
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 400));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Hangzhou"), //杭州
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 300));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Hefei"), //合肥
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 600));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Nanchang"), //南昌
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 800));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Jinan"), //济南
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 900));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Wuhan"), //武汉
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 900));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Changsha"), //长沙
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 1000));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Guangzhou"), //广州
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 250));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Nanning"), //南宁
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 1000));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Haikou"), //海口
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 800));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Chengdu"), //成都
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 200));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Guiyang"), //贵阳
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 100));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Kunming"), //昆明
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 400));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Lasa"), //拉萨
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 500));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_XiAn"), //西安
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 200));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Yinchuan"), //银川
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 300));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Wulumuqi"), //乌鲁木齐
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 300));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Shijiazhuang"), //石家庄
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 400));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Taiyuan"), //太原
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 500));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Shanghai"), //上海
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 400));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Chongqing"), //重庆
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 400));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Lanzhou"), //兰州
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 600));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Xining"), //西宁
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 100));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Nanjing"), //南京
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 500));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Zhengzhou"), //郑州
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 400));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Taibei"), //台北
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 300));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Zhongxiqu"), //中西区
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 200));
		MAP_CHART_DATA.addTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Aomenbandao"), //澳门半岛
				new MapTitleValue(Inter.getLocText("Fine-Engine_Chart_Map_Second_Title"), 200));
	}

	public int[] getInteractivePaneArrayThatNotSurpport(){
		return new int[]{ 1, 2 };
	}

	/**
	 * 使用XMLableReader来读取XML文件
	 * 
	 * @param reader
	 *            XML读取器
	 * 
	 */
	public void readXML(XMLableReader reader) {
		// The inherited attributes are read first; the branches below only handle this class's own
		// child tags.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// The newer tag stores the localized map name as it is, so it is taken without any
			// mapping.
			if (ComparatorUtils.equals("newattr201212", tagName)) {
				if (reader.getAttrAsString("mapName", null) != null) {
					mapName = reader.getAttrAsString("mapName", null);
				}
				readMapInfo(reader);
			}
			else if (ComparatorUtils.equals("newattr201106", tagName)) {
				if (reader.getAttrAsString("mapName", null) != null) {
					mapName = reader.getAttrAsString("mapName", null);
					// The older tag stores an English key. Known keys map to the current locale's
					// name, and unknown keys fall back to the China map. An absent mapName
					// attribute leaves mapName unchanged.
					if(XML_NAMES.containsKey(mapName)){
						mapName = Utils.objectToString(XML_NAMES.get(mapName));
					}else{
						mapName = Inter.getLocText("Fine-Engine_Chart_Map_China");
					}
				}
				//兼容旧地图。
				readMapInfo(reader);
			}
			else if(ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
				// The wrapper reader replaces hotAreaColor with a newly read MapHotAreaColor
				// instead of updating the old one.
				reader.readXMLObject(new XMLReadable() {

                    /**
                     * 读取XML
                     *
                     * @param reader 读取XML文件
                     */
					public void readXML(XMLableReader reader) {
						hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
					}
				});
			}
			//如果有组合图属性。就读取
			else if(ComparatorUtils.equals(tagName, "BubblePlot")) {
				// Each combined sub-plot is replaced by a new instance read from its own tag. The
				// tag "Plot" maps to the pie plot and "CategoryPlot" to the column plot.
				bubblePlot = (BubblePlot)reader.readXMLObject(new BubblePlot());
			}
			else if(ComparatorUtils.equals(tagName, "Plot")) {
				piePlot = (PiePlot)reader.readXMLObject(new PiePlot());
			}
			else if(ComparatorUtils.equals(tagName, "CategoryPlot")) {
				bar2DPlot = (Bar2DPlot)reader.readXMLObject(new Bar2DPlot());
			}
		}
		// Runs after every readXML call, so plot points at the newly read sub-plot of the current
		// mapType.
		checkMapType();
	}

	/**
	 * Shared by both attribute tags. Its defaults differ from the field defaults: a tag without
	 * isSvgMap reads as a bitmap map, and one without isHeatMap turns the heat display off.
	 */
	private void readMapInfo(XMLableReader reader){
		//旧图品形式。各个层次加入XML的属性。只分类显示。新类型后不在用
		isSvgMap = reader.getAttrAsBoolean("isSvgMap", false);
		// valueOf throws IllegalArgumentException if the stored text is not a MapType constant
		// name.
		mapType = ChartEnumDefinitions.MapType.valueOf(reader.getAttrAsString("mapType", "Map_Normal"));
		isHeatMap = reader.getAttrAsBoolean("isHeatMap", false);
		heatIndex = reader.getAttrAsInt("heatIndex", 0);
	}

	/**
	 * 写入XML文件
	 * 
	 * @param writer
	 *            XML输出器
	 * 
	 */
	public void writeXML(XMLPrintWriter writer) {
		// writeXML pairs with readXML: the map attributes always go under the newer tag, so a file
		// read through the older tag is saved in the newer layout.
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// mapType is written with toString, which readMapInfo parses back with valueOf.
		writer.startTAG("newattr201212").attr("mapName", mapName).attr("isSvgMap", isSvgMap)
				.attr("mapType", mapType.toString()).attr("isHeatMap", isHeatMap).attr("heatIndex", heatIndex).end();
		if(hotAreaColor != null) {
			hotAreaColor.writeXML(writer);
		}
		//如果有组合图属性。就写入
		if(bubblePlot != null) {
			bubblePlot.writeXML(writer);
		}
		if(piePlot != null) {
			piePlot.writeXML(writer);
		}
		if(bar2DPlot != null) {
			bar2DPlot.writeXML(writer);
		}
		writer.end();
	}

	public boolean equals(Object o) {
		// Only the active combined plot is compared through getCurrentCombinedPlot; settings of
		// the unused sub-plots do not affect equality.
		if(o instanceof MapPlot && super.equals(o) &&
				isSvgMap == ((MapPlot)o).isSvgMap && isHeatMap == ((MapPlot)o).isHeatMap &&
				heatIndex == ((MapPlot)o).heatIndex &&
				ComparatorUtils.equals(hotAreaColor, ((MapPlot)o).getMapAreaColor()) &&
				ComparatorUtils.equals(mapName, ((MapPlot)o).getMapName()) &&
				ComparatorUtils.equals(mapType, ((MapPlot)o).getMapType()) &&
				ComparatorUtils.equals(getCurrentCombinedPlot(),((MapPlot)o).getCurrentCombinedPlot())) {
				return true;
			}
		return false;
	}
	public Object clone() throws CloneNotSupportedException {
		// The three sub-plots and the heat colors are cloned one by one, so the copy can change
		// them without touching this plot.
		MapPlot mp = (MapPlot)super.clone();
		if(bubblePlot != null){
			mp.bubblePlot = (BubblePlot)bubblePlot.clone();
		}
		if(piePlot != null){
			mp.piePlot = (PiePlot)piePlot.clone();
		}
		if(bar2DPlot != null){
			mp.bar2DPlot = (Bar2DPlot)bar2DPlot.clone();
		}
		if(hotAreaColor != null){
			mp.hotAreaColor = (MapHotAreaColor)hotAreaColor.clone();
		}
		mp.setSvgMap(isSvgMap());
		mp.setHeatMap(isHeatMap());
		mp.setHeatIndex(getHeatIndex());
		mp.setMapName(getMapName());
		// setMapType runs after the sub-plots are replaced, so checkMapType points the clone's
		// plot field at the clone's own sub-plots.
		mp.setMapType(getMapType());
		return mp;
	}
	/*
	 * 图表类型的小图标的地址。
	 * */
	public String getPlotSmallIconPath(){
		return "/com/fr/design/images/toolbar/map/0";
	}

	/**
	 * 返回图表的类型
	 * @return 图表类型
	 */
	public ChartTypeValueCollection getPlotType(){
		return ChartTypeValueCollection.MAP;
	}

	/**
	 * 判断是否是地图。
	 * @return 是否是地图
	 */
	public boolean isMapPlot(){
		return true;
	}

	/**
	 * 地图没有背景颜色的概念
	 * @return 地图没有背景颜色的概念
	 */
	public boolean isSupportPlotBackground(){
		return false;
	}

	/**
	 * 地图绘图对象。设置绘图属性。
	 */
	private void checkMapType(){
		// Map_Normal and any other type leaves no combined plot.
		switch (mapType){
			case Map_Bubble:
				plot = bubblePlot;
				break;
			case Map_Pie:
				plot = piePlot;
				break;
			case Map_Column:
				plot = bar2DPlot;
				break;
			default:
				plot = null;
				break;
		}
	}

	/**
	 * 是否在选择数据标签的位置时，增加“类别名称”
	 * @return 是否增加类别名称
	 */
	public boolean isMapKindLabel(){
		return true;
	}

	@Override
	public void dealFormula(FormulaProcessor fp) {
		super.dealFormula(fp);
		if(hotAreaColor != null) {
			// Formulas inside the heat color settings go through the same processor as the
			// inherited ones.
			hotAreaColor.dealFormula(fp);
		}
	}

	public String getPlotID() {
		return "FineReportMapChart";
	}

	/**
	 * 超链内容的,一个Plot所对应的 map
	 * @return 链接内容
	 */
	@Override
	public HashMap<String, BaseFormula> getHyperLinkEditorMap() {
		// A new map on each call: two localized labels, each mapped to the formula for the area's
		// value or the area's name.
		HashMap<String, BaseFormula> map = new HashMap<String, BaseFormula>();
		map.put(Inter.getLocText("Fine-Engine_Chart_Area_Value"), BaseFormula.createFormulaBuilder().build("AREA_VALUE"));
		map.put(Inter.getLocText("Fine-Engine_Chart_Area_Name"), BaseFormula.createFormulaBuilder().build("AREA_NAME"));
		return map;
	}

	@Override
	public boolean accept(Class<? extends Plot> obj) {
		// Exact class match only, so subclasses of MapPlot are not accepted here, unlike
		// matchPlotType.
		return ComparatorUtils.equals(MapPlot.class, obj);
	}
}
