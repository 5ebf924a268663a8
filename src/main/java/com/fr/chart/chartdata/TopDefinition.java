/*
 * Holds the settings for keeping only the top N categories and series of chart data, plus an
 * optional Present formatter for each axis, and applies them to a ChartData in createTopChartData.
 * The settings are plain fields changed through getters and setters. writeXML and readXML store
 * them as attributes of a Top tag, with the two Presents as optional child tags. equals and clone
 * cover the same eight fields. Subclasses must supply isSupportAutoRefresh and createDataConfig;
 * the other hooks here return fixed values or do nothing unless overridden.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.present.Present;
import com.fr.common.annotations.Compatible;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 前后N名数据抽取定义
 */
public abstract class TopDefinition implements TopDefinitionProvider {

    /**
     * Fixed serial id; changing it stops instances serialized with the current value from
     * deserializing.
     */
    private static final long serialVersionUID = -5885206855199818370L;

    public static final String NONEXISTENT_POINT = "null";

    //主要是数据被抽取后,分组时的所可能出现的空点的空字符串.

    private int topSeries = -1;
    /**
     * Both top counts start at -1, the same default readXML uses when an attribute is missing, so
     * a new object and one read from XML without these attributes hold the same values.
     */
    private int topCate = -1;
    /**
     * The four discard flags default to false, which again matches the readXML defaults.
     */
    private boolean isDiscardOtherCate = false;
    private boolean isDiscardOtherSeries = false;
    private boolean isDiscardNullCate = false;
    private boolean isDiscardNullSeries = false;

    /**
     * Optional formatters. A null value is passed on to dealPresent as it is, and writeXML leaves
     * out the matching child tag.
     */
    private Present categoryPresent = null;
    private Present seriesPresent = null;

    /**
     * 构造函数
     */
    public TopDefinition() {
        super();
    }

    /**
     * 设置数据抽取 系列 显示前几个
     *
     * @param topSeries 前N
     */
    @Override
    public void setTopSeries(int topSeries) {
        this.topSeries = topSeries;
    }

    /**
     * 返回数据抽取 系列 显示前几个
     *
     * @return 前N
     */
    @Override
    public int getTopSeries() {
        return this.topSeries;
    }

    /**
     * 设置数据抽取 类别 显示前几个
     *
     * @param topCate 前N
     */
    @Override
    public void setTopCate(int topCate) {
        this.topCate = topCate;
    }

    /**
     * 返回数据抽取 类别 显示前几个
     *
     * @return 前N
     */
    @Override
    public int getTopCate() {
        return this.topCate;
    }

    /**
     * 设置数据抽取 类别 后方其他数据是否丢弃
     *
     * @param isDiscardOtherCate 是否丢弃其他
     */
    @Override
    public void setDiscardOtherCate(boolean isDiscardOtherCate) {
        this.isDiscardOtherCate = isDiscardOtherCate;
    }

    /**
     * 返回数据抽取 类别 后方其他数据是否丢弃
     *
     * @return 是否丢弃其他
     */
    @Override
    public boolean isDiscardOtherCate() {
        return this.isDiscardOtherCate;
    }

    /**
     * 设置数据抽取 系列 后方其他数据是否丢弃
     *
     * @param isDiscardOtherSeries 是否丢弃其他
     */
    @Override
    public void setDiscardOtherSeries(boolean isDiscardOtherSeries) {
        this.isDiscardOtherSeries = isDiscardOtherSeries;
    }

    /**
     * 返回数据抽取 系列 后方其他数据是否丢弃
     *
     * @return 是否丢弃其他
     */
    @Override
    public boolean isDiscardOtherSeries() {
        return this.isDiscardOtherSeries;
    }

    /**
     * 返回其他数据类别大小
     *
     * @return 数据类别大小
     */
    @Override
    public int getMoreCateSize() {
        // Always 0 in this class; subclasses may override it.
        return 0;
    }
    
    /**
     * 设置数据抽取 系列 的显示方式
     *
     */
    @Override
	public void setSeriesPresent(Present seriesPresent) {
        this.seriesPresent = seriesPresent;
    }

    /**
     * 返回数据抽取 系列 的显示方式
     *
     * @return 系列的显示方式
     */
    @Override
	public Present getSeriesPresent() {
        return this.seriesPresent;
    }

    /**
     * 设置数据抽取 类别 的显示方式
     *
     */
    @Override
	public void setCategoryPresent(Present categoryPresent) {
        this.categoryPresent = categoryPresent;
    }

    /**
     * 返回数据抽取 类别 的显示方式
     *
     * @return 类别的显示方式
     */
    @Override
	public Present getCategoryPresent() {
        return this.categoryPresent;
    }

    /**
     * 类目轴是否丢弃空点的数据
     *
     * @return 如果丢弃，返回true;反之则返回false.
     */
    @Override
    public boolean isDiscardNullCate() {
        return isDiscardNullCate;
    }

    /**
     * 设定是否丢弃类目轴中存在的空点
     *
     * @param discardNullCate 是否丢弃
     */
    @Override
    public void setDiscardNullCate(boolean discardNullCate) {
        isDiscardNullCate = discardNullCate;
    }

    /**
     * 系列轴是否丢弃空点的数据
     *
     * @return 如果丢弃，返回true;反之则返回false.
     */
    @Override
    public boolean isDiscardNullSeries() {
        return isDiscardNullSeries;
    }

    /**
     * 设定是否丢弃系列轴中存在的空点
     *
     * @param discardNullSeries 是否丢弃空点
     */
    @Override
    public void setDiscardNullSeries(boolean discardNullSeries) {
        isDiscardNullSeries = discardNullSeries;
    }

    /**
     * 利用数据抽取定义来抽取数据.
     *
     * @param chartData  图表数据
     * @param calculator 计算器
     * @return 处理后的数据, 传入null时返回null
     */
    @Override
    public ChartData createTopChartData(ChartData chartData, Calculator calculator) {
        // A null input is returned as null and nothing is called. Otherwise the given object
        // itself is changed in place and returned, not a copy.
        if (chartData != null) {
            // Discarding runs first with both top counts and all four flags, then the Presents and
            // calculator are handed over, and dealHugeData is called last, so formatting is
            // applied after the discard step.
            chartData.dealDiscard(topCate, topSeries, this.isDiscardOtherCate, this.isDiscardOtherSeries, this.isDiscardNullCate, this.isDiscardNullSeries);
            chartData.dealPresent(categoryPresent, seriesPresent, calculator);
            chartData.dealHugeData();
        }

        return chartData;
    }

    /**
     * 是否支持自动刷新.
     *
     * @return 返回支持，则true;反之false
     */
    public abstract boolean isSupportAutoRefresh();

    /**
     * 返回系列定义列表。
     *
     * @return 非空返回
     */
    public ArrayList getSeriesDefinitionList() {
        // Builds a new empty list on each call, so a caller that adds to it does not change this
        // object.
        return new ArrayList();
    }

    /**
     * 生成数据定义
     *
     * @return 数据配置
     * @throws JSONException
     */
    @Override
    public abstract JSONObject createDataConfig() throws JSONException;

    /**
     * 获取数据定义类型
     *
     * @return 类型
     */
    @Override
    public String getDataDefinitionType() {
        return "";
    }

    /**
     * 返回依赖关系。
     *
     * @param provider 计算器
     * @return String[]
     */
    @Compatible
    @Override
    public String[] dependence(CalculatorProvider provider) {
        // No dependencies in this class: an empty array, never null.
        return new String[0];
    }

    /**
     * Does nothing here; subclasses can override this and the three similar hooks below.
     */
    @Compatible
    public void dealFormula(Calculator calculator) {

    }


    @Compatible
    public void buildExecuteSequenceList(List executeSequenceList, Calculator calculator) {

    }

    @Compatible
    public void buildGenealogyAndCheckSheetExecuteSequence(Calculator calculator, List referencedCellList, List executeSequenceList) {

    }

    @Compatible
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mcrType) {

    }

    /**
     * @see com.fr.stable.xml.XMLWriter writeXML
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // These attribute names are the stored format that readXML reads back. topSeries is stored
        // under topValue, so renaming either side stops existing files from loading their series
        // count.
        writer.startTAG("Top")
                .attr("topCate", topCate)
                .attr("topValue", topSeries)
                .attr("isDiscardOtherCate", isDiscardOtherCate)
                .attr("isDiscardOtherSeries", isDiscardOtherSeries)
                .attr("isDiscardNullCate", isDiscardNullCate)
                .attr("isDiscardNullSeries", isDiscardNullSeries);

        // Each Present is written as its own child tag only when it is set; readXML recognizes
        // them by these same tag names.
        if (null != categoryPresent) {
            GeneralXMLTools.writeXMLable(writer, categoryPresent, "CategoryPresent");
        }

        if (null != seriesPresent) {
            GeneralXMLTools.writeXMLable(writer, seriesPresent, "SeriesPresent");
        }

        writer.end();
    }

    /**
     * @see com.fr.stable.xml.XMLReadable readXML
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Only a child node tagged Top is handled and other tags are ignored. Its attributes fall
        // back to -1 and false when they are absent.
        if (reader.isChildNode()) {

            String tageName = reader.getTagName();

            if (tageName.equals("Top")) {
                this.topCate = reader.getAttrAsInt("topCate", -1);
                this.topSeries = reader.getAttrAsInt("topValue", -1);
                this.isDiscardOtherCate = reader.getAttrAsBoolean("isDiscardOtherCate", false);
                this.isDiscardOtherSeries = reader.getAttrAsBoolean("isDiscardOtherSeries", false);
                this.isDiscardNullCate = reader.getAttrAsBoolean("isDiscardNullCate", false);
                this.isDiscardNullSeries = reader.getAttrAsBoolean("isDiscardNullSeries", false);

                // The children of Top are read through this callback. CategoryPresent and
                // SeriesPresent are rebuilt by GeneralXMLTools.readXMLable and stored through the
                // setters, and any other tag is skipped.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();
                            if (tagName.equals("CategoryPresent")) {
                                TopDefinition.this.setCategoryPresent((Present) GeneralXMLTools.readXMLable(reader));
                            } else if (tagName.equals("SeriesPresent")) {
                                TopDefinition.this.setSeriesPresent((Present) GeneralXMLTools.readXMLable(reader));
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * 判断两对象是否相等
     *
     * @param obj 被比较的对象
     * @return 相等true不相等false
     */
    @Override
    public boolean equals(Object obj) {
        // Two objects are equal when both are TopDefinition, both Presents match through
        // ComparatorUtils.equals, and both counts and all four flags match. The concrete subclass
        // is not compared.
        return obj instanceof TopDefinition &&
                ComparatorUtils.equals(((TopDefinition) obj).getSeriesPresent(), this.getSeriesPresent()) &&
                ComparatorUtils.equals(((TopDefinition) obj).getCategoryPresent(), this.getCategoryPresent()) &&
                ((TopDefinition) obj).topCate == topCate &&
                ((TopDefinition) obj).topSeries == topSeries &&
                ((TopDefinition) obj).isDiscardOtherCate == isDiscardOtherCate &&
                ((TopDefinition) obj).isDiscardOtherSeries == isDiscardOtherSeries &&
                ((TopDefinition) obj).isDiscardNullCate == isDiscardNullCate &&
                ((TopDefinition) obj).isDiscardNullSeries == isDiscardNullSeries;
    }

    /**
     * @return 克隆对象
     * @see java.lang.Object clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the copy would share the Present objects. Each
        // non-null Present is then replaced by its own clone, so changing one copy's formatting
        // leaves the other alone.
        TopDefinition tdc = (TopDefinition) super.clone();

        if (this.getCategoryPresent() != null) {
            tdc.setCategoryPresent((Present) categoryPresent.clone());
        }

        if (this.getSeriesPresent() != null) {
            tdc.setSeriesPresent((Present) seriesPresent.clone());
        }
        //除两个Present外其余字段均为基本类型。

        return tdc;

    }
}
