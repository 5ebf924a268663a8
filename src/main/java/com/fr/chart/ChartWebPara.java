package com.fr.chart;

import com.fr.base.chart.result.CompatiblePara;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;

/**
 * The page side of a chart being shown: its ID, size, calculator, the data of charts on report
 * cells, the font scale, the mobile client version, and the index of the chart of its collection
 * whose configuration is being made.
 */
public class ChartWebPara implements ChartWebParaProvider {

    private WebChartIDInfo chartIDInfo = WebChartIDInfo.createEmptyDesignerInfo();
    private CalculatorProvider calculator = Calculator.createCalculator();
    private CompatiblePara compatiblePara;
    private int width;
    private int height;
    private double fontScale = 1.0;
    private String mobileVersion = "";
    /**
     * Set only through setParaWhenCreateConfig, and kept out of Java serialization by transient.
     */
    private transient Repository repository;
    private transient int chartIndex;

    public ChartWebPara() {
    }

    /**
     * repository stays null and chartIndex 0 until setParaWhenCreateConfig is called.
     */
    public ChartWebPara(CalculatorProvider calculator, WebChartIDInfo chartIDInfo, CompatiblePara compatiblePara,
                        int width, int height, double fontScale) {
        this.calculator = calculator;
        this.chartIDInfo = chartIDInfo;
        this.compatiblePara = compatiblePara;
        this.width = width;
        this.height = height;
        this.fontScale = fontScale;
    }

    @Override
    public WebChartIDInfo getChartIDInfo() {
        return chartIDInfo;
    }

    public void changeChartIDInfo(WebChartIDInfo chartIDInfo) {
        this.chartIDInfo = chartIDInfo;
    }

    @Override
    public CalculatorProvider getCalculator() {
        return calculator;
    }

    public CompatiblePara getCompatiblePara() {
        return compatiblePara;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public double getFontScale() {
        return fontScale;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    /**
     * @return whether the chart is shown in the designer rather than in a computed report
     */
    public boolean isChartInDesigner() {
        // A null ID also counts as the designer case.
        return chartIDInfo == null || chartIDInfo.getType() == com.fr.base.chart.result.WebChartType.DESIGNER_CHART;
    }

    /**
     * Remembers the request and the chart of the collection whose configuration is made next.
     */
    public void setParaWhenCreateConfig(Repository repository, int chartIndex) {
        this.repository = repository;
        this.chartIndex = chartIndex;
    }

    /**
     * Takes the size, font scale and data of a newer parameter set of the same chart.
     */
    public void update(ChartWebPara other) {
        // A null argument leaves this object unchanged.
        if (other == null) {
            return;
        }
        // The ID, mobile version, repository and chartIndex are left as they are.
        this.width = other.width;
        this.height = other.height;
        this.fontScale = other.fontScale;
        this.calculator = other.calculator;
        this.compatiblePara = other.compatiblePara;
    }

    @Override
    public boolean equals(Object obj) {
        // Width and height take part, so update() can change equality. Font scale, calculator and
        // data do not.
        return obj instanceof ChartWebPara && ComparatorUtils.equals(((ChartWebPara) obj).chartIDInfo, chartIDInfo)
                && ((ChartWebPara) obj).width == width && ((ChartWebPara) obj).height == height;
    }

    @Override
    public int hashCode() {
        // Uses the ID alone, which update() never changes, so objects that are equal still hash
        // alike.
        return chartIDInfo == null ? 0 : chartIDInfo.hashCode();
    }
}
