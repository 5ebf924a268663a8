/*
 * Keeps a list of named charts, one selected index and the switching settings, and turns them into
 * painters for the page. names and charts are parallel lists: entry i of one belongs to entry i of
 * the other, and readXML only ever adds to both together. Formula work goes through dealFormula,
 * which passes one processor to each chart in order; calculateFormula uses it to evaluate formulas
 * and store their results, and dependence uses it to gather the names the formulas rely on. The
 * painter methods bundle the calculator, size, compatibility data and font scale into a
 * ChartWebPara and hand it to CompatibleChartCollectionHelper.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrChangeConfig;
import com.fr.chartx.attr.ChartProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The named charts of one cell or float element, one of them selected, and how the page
 * switches between them.
 */
public class ChartCollection extends BaseChartCollection {

    private static final long serialVersionUID = 5330632858823829312L;
    public static final String XML_TAG = "CC";

    /**
     * Parallel to charts: writeXML reads names.get(i) for each chart index, so both lists must
     * keep the same length.
     */
    private List<String> names = new ArrayList<String>();
    private List<ChartProvider> charts = new ArrayList<ChartProvider>();
    /**
     * Not checked against the list; when it points past the end, the getters that use it return
     * null or an empty name instead of throwing.
     */
    private int selectedIndex = 0;
    private AttrChangeConfig changeConfigAttr = new AttrChangeConfig();

    public int getChartCount() {
        return charts.size();
    }

    /**
     * @return the chart at the index when it is of the given type, else null
     */
    public <T extends ChartProvider> T getChart(int index, Class<? extends T> type) {
        // An out-of-range index, including a negative selectedIndex, gives null, and so does a
        // chart of another type, so a caller cannot tell the two cases apart.
        if (index < 0 || index >= charts.size()) {
            return null;
        }
        ChartProvider chart = charts.get(index);
        return type.isInstance(chart) ? (T) chart : null;
    }

    public String getChartName(int index) {
        return index >= 0 && index < names.size() ? names.get(index) : "";
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * @return the selected chart when it is of the given type, else null
     */
    public <T extends ChartProvider> T getSelectedChartProvider(Class<? extends T> type) {
        return getChart(selectedIndex, type);
    }

    public AttrChangeConfig getChangeConfigAttr() {
        return changeConfigAttr;
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        for (ChartProvider chart : charts) {
            chart.dealFormula(processor);
        }
    }

    /**
     * Evaluates every formula of the charts and keeps the result in the formula.
     */
    @Override
    public void calculateFormula(final CalculatorProvider calculator) {
        // Each formula is evaluated on its own: an exception is logged and the loop goes on, so a
        // failing formula keeps its earlier result while the others are updated.
        dealFormula(new FormulaProcessor() {
            @Override
            public void dealWith(Object formula) {
                if (formula instanceof BaseFormula) {
                    BaseFormula f = (BaseFormula) formula;
                    try {
                        f.setResult(f.evalValue(calculator));
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            @Override
            public Type getType() {
                return Type.CALCULATE;
            }
        });
    }

    @Override
    public String[] dependence(final CalculatorProvider calculator) {
        // A LinkedHashSet drops duplicate names and keeps them in the order first met; for
        // example, deps [A1, B1] followed by [B1, C1] give A1, B1, C1.
        final Set<String> result = new LinkedHashSet<String>();
        dealFormula(new FormulaProcessor() {
            @Override
            public void dealWith(Object formula) {
                if (formula instanceof BaseFormula) {
                    String[] deps = ((BaseFormula) formula).dependence(calculator);
                    if (deps != null) {
                        for (String dep : deps) {
                            result.add(dep);
                        }
                    }
                }
            }

            @Override
            public Type getType() {
                return Type.COLLECT;
            }
        });
        // When no formula reports a dependency, the result is null, not an empty array.
        return result.isEmpty() ? null : result.toArray(new String[0]);
    }

    private ChartWebPara createWebPara(Calculator calculator, WebChartIDInfo info, int width, int height) {
        // A new parameter object is built on every call, so each painter gets its own for the
        // given size.
        return new ChartWebPara(calculator, info, getCompatiblePara(), width, height, getFontScale());
    }

    @Override
    public BaseChartPainter createResultChartPainter(Calculator calculator, WebChartIDInfo info, int width, int height) {
        return CompatibleChartCollectionHelper.createResultChartPainter(this, createWebPara(calculator, info, width, height));
    }

    @Override
    public BaseChartPainter createResultChartPainterWithOutDealFormula(Calculator calculator, WebChartIDInfo info, int width, int height) {
        return CompatibleChartCollectionHelper.createResultChartPainterWithOutDealFormula(this, createWebPara(calculator, info, width, height));
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The attribute pass of the CC element: a missing selectedIndex reads as 0 and a missing
        // fontScale as 1.0.
        if (reader.isAttr()) {
            selectedIndex = reader.getAttrAsInt("selectedIndex", 0);
            setFontScale(reader.getAttrAsDouble("fontScale", 1.0));
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("ChartList".equals(tagName)) {
            // The lists are emptied first, so reading a ChartList replaces the charts held before
            // instead of appending to them.
            names.clear();
            charts.clear();
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Chart".equals(r.getTagName())) {
                        String name = r.getAttrAsString("name", "");
                        XMLable chart = GeneralXMLTools.readXMLable(r);
                        // A Chart element whose class does not read as a ChartProvider is dropped
                        // together with its name, which keeps the two lists aligned; every later
                        // chart's index then shifts down by one.
                        if (chart instanceof ChartProvider) {
                            names.add(name);
                            charts.add((ChartProvider) chart);
                        }
                    }
                }
            });
        } else if (AttrChangeConfig.XML_TAG.equals(tagName)) {
            // The object that was read replaces the current switching config.
            changeConfigAttr = (AttrChangeConfig) reader.readXMLObject(new AttrChangeConfig());
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("selectedIndex", selectedIndex).attr("fontScale", getFontScale());
        writer.startTAG("ChartList");
        for (int i = 0; i < charts.size(); i++) {
            // classAttr records each chart's class, so readXMLable can rebuild the right type when
            // the file is read back.
            writer.startTAG("Chart").attr("name", names.get(i)).classAttr(charts.get(i).getClass());
            charts.get(i).writeXML(writer);
            writer.end();
        }
        writer.end();
        if (changeConfigAttr != null) {
            changeConfigAttr.writeXML(writer);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        // Only names, charts and selectedIndex are compared; the switching config and font scale
        // do not affect equality.
        return obj instanceof ChartCollection
                && ComparatorUtils.equals(((ChartCollection) obj).names, names)
                && ComparatorUtils.equals(((ChartCollection) obj).charts, charts)
                && ((ChartCollection) obj).selectedIndex == selectedIndex;
    }

    @Override
    public int hashCode() {
        // Equal collections always have chart lists of the same size, so this agrees with equals.
        return charts.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // After the shallow super.clone both lists are replaced and each chart and the config are
        // cloned, so changes made through the copy leave the original's charts and lists alone.
        ChartCollection cloned = (ChartCollection) super.clone();
        cloned.names = new ArrayList<String>(names);
        cloned.charts = new ArrayList<ChartProvider>();
        for (ChartProvider chart : charts) {
            cloned.charts.add((ChartProvider) chart.clone());
        }
        if (changeConfigAttr != null) {
            cloned.changeConfigAttr = (AttrChangeConfig) changeConfigAttr.clone();
        }
        return cloned;
    }
}
