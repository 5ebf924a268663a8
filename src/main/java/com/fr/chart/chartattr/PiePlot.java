/*
 * Describes a pie chart and turns chart data into a pie glyph. createPlotGlyph reshapes the data
 * with create65Data4New. It picks a plain PiePlotGlyph when subType is 1 and a
 * CompositePiePlotGlyph otherwise, then installs the plot settings on it. For subType 2 or 3, each
 * series the parent adds is followed by a composite series. That series sums, per category, the
 * points whose share is below smallPercent. subType and smallPercent are saved in a PieAttr tag,
 * and a fixed sample of seven series serves as default data.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.CompositePiePlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Pie;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PiePlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PiePlot extends Plot {

    private static final long serialVersionUID = -4335570991687277300L;

    private static final int PIE_CHART = 0;

    /**
     * Initialised to 3, but the no-argument constructor sets 1, so only PiePlot(int) keeps a
     * caller's value.
     */
    private int subType = 3;
    /**
     * Threshold as a fraction: 0.05 groups slices below 5% into the composite series. readXML uses
     * 0.15 when the attribute is missing.
     */
    private double smallPercent = 0.05;

    private static final String[] PIECATE = {
            "Pie1"
    };

    private static final String[] PIESERIES = {
            "PS1", "PS2", "PS3", "PS4", "PS5", "PS6", "PS7"
    };

    private static final String[][] PIEVALUE = {
            {"10"},
            {"20"},
            {"30"},
            {"190"},
            {"110"},
            {"120"},
            {"125"}
    };

    /**
     * Sample data with one category and seven series of one value each. defaultChartData returns
     * this same shared instance on every call.
     */
    private static final NormalChartData PIEDATA = new NormalChartData(PIECATE, PIESERIES, PIEVALUE);

    /**
     * 构造函数
     */
    public PiePlot() {
        subType = 1;
    }

    /**
     * 构造函数
     */
    public PiePlot(int layout) {
        this.subType = layout;
    }

    /**
     * 根据图表数据生成饼图的绘制对象
     *
     * @param nChartData 图表数据
     */
    public PlotGlyph createPlotGlyph(ChartData nChartData) {
        PiePlotGlyph plotGlyph;

        // Only 1 selects the plain glyph. Any other value, including 2 and 3, selects the
        // composite glyph.
        if (subType == 1) {
            plotGlyph = new PiePlotGlyph();
        } else {
            plotGlyph = new CompositePiePlotGlyph();
        }

        install4PlotGlyph(plotGlyph, this.create65Data4New(nChartData));

        return plotGlyph;
    }

    protected DataPoint createDataPoint() {
        return new DataPoint4Pie();
    }

    /*
     * 为了兼容65的统计图
     * <p/>
     * 65为了把单条数据作为饼图绘制， 先去系列名为防止系列名空，然后对称一下该条数据
     */
    protected ChartData create65Data4New(ChartData nChartData) {
        // Assumes a NormalChartData, so any other type throws ClassCastException. With at most one
        // category, the data is returned unchanged.
        NormalChartData data = (NormalChartData) nChartData;
        int seriesSize = data.getSeriesCount();
        int categorySize = data.getCategoryLabelCount();

        // With one series "S" over categories A, B and C, roles swap: the result has the single
        // category "S" and one series per category (A, B, C), each holding that category's value.
        if (seriesSize == 1 && categorySize > 1) {
            Object[] categories = new Object[categorySize];
            for (int i = 0; i < categorySize; i++) {
                categories[i] = data.getCategoryPresentLabel(i);
            }

            Object[] series = new Object[seriesSize];
            int firstSeriesIndex = 0;
            if (seriesSize == 1) {
                firstSeriesIndex = 0;
            } else {
                firstSeriesIndex = 1;
            }
            for (int i = firstSeriesIndex; i < seriesSize; i++) {
                series[i] = data.getSeriesPresentLabel(i);
            }

            List values = new ArrayList();
            List l = new ArrayList();

            for (int j = 0; j < categorySize; j++) {
                l = new ArrayList();
                l.add(data.getValueAt(0, j));

                values.add(l.toArray());
            }
            // new Object[1][] fixes only the array type. Here the list has more than one row, so
            // toArray returns an array sized to the list.
            data = new NormalChartData(series, categories, (Object[][]) values.toArray(new Object[1][]));
        } else if (categorySize > 1) {
            if (categorySize > 1) {
                categorySize = 1;
            }

            Object[] categories = new Object[categorySize];
            for (int i = 0; i < categorySize; i++) {
                categories[i] = data.getCategoryPresentLabel(i);
            }

            Object[] series = new Object[seriesSize];

            for (int i = 0; i < seriesSize; i++) {
                series[i] = data.getSeriesPresentLabel(i);
            }

            List values = new ArrayList();
            List l = new ArrayList();

            for (int i = 0; i < seriesSize; i++) {
                for (int j = 0; j < categorySize; j++) {
                    l = new ArrayList();

                    l.add(data.getValueAt(i, j));

                    values.add(l.toArray());
                }
            }

            data = new NormalChartData(categories, series, (Object[][]) values.toArray(new Object[1][]));
        }
        return data;
    }

    /**
     * The parent installs series and data first, and the composite-only attributes follow.
     */
    public void install4PlotGlyph(PiePlotGlyph nGlyph, ChartData nData) {
        super.install4PlotGlyph(nGlyph, nData);
        this.installOtherAttr(nGlyph);
    }

    /**
     * subType and smallPercent matter only to the composite glyph. A plain PiePlotGlyph gets
     * neither.
     */
    private void installOtherAttr(PiePlotGlyph nGlyph) {
        if (nGlyph instanceof CompositePiePlotGlyph) {
            ((CompositePiePlotGlyph) nGlyph).setSubType(this.subType);
            ((CompositePiePlotGlyph) nGlyph).setSmallPercent(this.smallPercent);
        }
    }

    /**
     * The extra series is appended right after the parent adds a series, so it sees the series
     * count and points as they stand at that moment.
     */
    protected void addSeriesByIndex(int seriesIndex, final int serialInList, PlotGlyph plotGlyph, ChartData nData) {
        super.addSeriesByIndex(seriesIndex, serialInList, plotGlyph, nData);
        this.addNewSeries(plotGlyph);
    }


    private void addNewSeries(PlotGlyph plotGlyph) {
        // Runs only for subType 2 and 3. The new series takes the series count before it is added
        // as its index, so after seven series it gets index 7.
        if (this.getSubType() == 2 || this.getSubType() == 3) {
            DataSeries ds = new DataSeries(plotGlyph.getSeriesSize());

            Format format = new CoreDecimalFormat(new DecimalFormat(), "0%");
            // The name is "≤" followed by smallPercent formatted with the "0%" pattern, so 0.05
            // appears as 5%.
            ds.setSeriesName("\u2264" + format.format(new Double(this.getSmallPercent())));
            for (int cIndex = 0; cIndex < plotGlyph.getCategoryCount(); cIndex++) {
                DataPoint4Pie dp = new DataPoint4Pie();
                dp.setSeriesIndex(plotGlyph.getSeriesSize());
                dp.setCategoryIndex(cIndex);

                double value = 0;
                double percentValue = 0;
                // Sums the value and share of each point strictly below smallPercent. With
                // threshold 0.05, points at 3% and 4% give a share of 7%, while a point at exactly
                // 5% is left out.
                for (int sIndex = 0; sIndex < plotGlyph.getSeriesSize(); sIndex++) {

                    DataPoint4Pie ndp = (DataPoint4Pie) plotGlyph.getSeries(sIndex).getDataPoint(cIndex);

                    if (ndp.getPercentValue() < this.getSmallPercent()) {
                        value += ndp.getValue();
                        percentValue += ndp.getPercentValue();
                    }
                }
                dp.setValue(value);
                dp.setPercentValue(percentValue);

                // 新加的系列补上系列名和系列序号
                dp.setSeriesName(ds.getSeriesName());
                dp.setSeriesIndex(ds.getSeriesIndex());

                // Labels are created after value and share are set, so they show the summed
                // numbers.
                this.createDataLabel4DataPointWithCondition(dp, this.getConditionCollection());
                ds.addDataPoint(dp);
            }

            plotGlyph.addSeries(ds);

            // Marked as composite only after it has been added to the glyph.
            ds.setCompositeSeries(true);
        }
    }

    /**
     * 和其他chart配置比较相等性。因为schema去掉了对于PlotGlyph的相关内容，所以有关PlotGlyph的比较内容应该去掉。
     *
     * @param chart 对方的配置
     * @return 相等则返回true。
     */
    public boolean match4GUI(Plot chart) {
        // Null never matches. Otherwise the other plot must be a PiePlot and match the inherited
        // GUI settings.
        if (chart == null) {
            return false;
        }

        boolean match = (chart instanceof PiePlot);

        return match && super.match4GUI(chart);
    }

    /**
     * 是否相同的的图表类型
     *
     * @param plot 对方的Plot
     * @return 是返回true。
     */
    public boolean matchPlotType(Plot plot) {
        return plot instanceof PiePlot;
    }

    /**
     * 是否支持系列拖动
     */
    public boolean isSupportSeriesDrag() {
        return true;
    }

    /**
     * 是否支持分类过滤
     */
    public boolean isSupportCategoryFilter() {
        return false;
    }

    /**
     * 是否支持提示线
     *
     * @return 若支持，则返回true，否则返回false
     */
    public boolean isSupportLeadLine() {
        return true;
    }

    /**
     * 是否拥有坐标轴
     *
     * @return 拥有则true
     */
    public boolean isHaveAxis() {
        return false;
    }

    public ChartData defaultChartData() {
        return PIEDATA;
    }

    /**
     * 返回不支持的交互面板
     *
     * @return 不支持的数据点动作事件
     */
    public int[] getInteractivePaneArrayThatNotSurpport() {
        return new int[]{
                2
        };
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Plot");
        super.writeXML(writer);
        // PieAttr goes inside the Plot tag after the parent's content. readXML reads it back with
        // defaults 1 and 0.15.
        writer.startTAG("PieAttr").attr("subType", this.subType).attr("smallPercent", this.smallPercent);

        writer.end();

        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("PieAttr".equals(reader.getTagName())) {

                // Read through the setters, so a missing attribute overwrites the current value
                // with the default rather than keeping it.
                setSubType(reader.getAttrAsInt("subType", 1));

                setSmallPercent(reader.getAttrAsDouble("smallPercent", 0.15));

            }
        }
    }

    /**
     * 判断两个饼图是否相等
     */
    public boolean equals(Object obj) {


        // smallPercent is compared with ==, so values that differ only by rounding count as
        // different.
        return obj instanceof PiePlot
                && super.equals(obj)
                && ((PiePlot) obj).getSmallPercent() == this.smallPercent
                && ((PiePlot) obj).getSubType() == this.subType
                && ((PiePlot) obj).getPlotStyle() == this.getPlotStyle();
    }

    /**
     * subType and smallPercent are primitives, so super.clone already gives the copy its own
     * values.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getSubType() {
        return this.subType;
    }

    public void setSmallPercent(double smallPercent) {
        this.smallPercent = smallPercent;
    }

    public double getSmallPercent() {
        return this.smallPercent;
    }

    /**
     * 获得图标地址
     *
     * @return 地址
     */
    public String getPlotSmallIconPath() {
        return "com/fr/design/images/toolbar/pie/0";
    }

    /**
     * 饼图 是0
     *
     * @return 0
     */
    public int getDetailType() {
        return PIE_CHART;
    }

    /**
     * 得到饼图的类型
     *
     * @return 饼图
     */
    public ChartTypeValueCollection getPlotType() {
        return ChartTypeValueCollection.PIE;
    }

    /**
     * 是否接收指定的类
     *
     * @param cls 类
     * @return true,接受指定的类，否则false
     */
    public boolean accept(Class<? extends Plot> cls) {
        // Accepts only exactly PiePlot.class, not subclasses such as Pie3DPlot.
        return ComparatorUtils.equals(PiePlot.class, cls);
    }

    /**
     * 获取图表样式字符串
     *
     * @return 图表样式字符串
     */
    public String getPlotID() {
        return "FineReportPieChart";
    }

    /**
     * Builds a new map on each call. Localized labels for series name and series value map to the
     * formulas SERIES and VALUE.
     */
    public HashMap<String, BaseFormula> getHyperLinkEditorMap() {
        HashMap<String, BaseFormula> hlink = new HashMap<String, BaseFormula>();
        hlink.put(Inter.getLocText("Fine-Engine_Chart_Series_Name"), BaseFormula.createFormulaBuilder().build("SERIES"));
        hlink.put(Inter.getLocText("Fine-Engine_Chart_Series_Value"), BaseFormula.createFormulaBuilder().build("VALUE"));
        return hlink;
    }
}
