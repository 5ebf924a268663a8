/*
 * Builds stock chart data from a category definition plus five stock definitions (volume, open,
 * high, low, close), and saves them to and reads them from XML. Each definition is an arbitrary
 * object that the inherited calculateChartDataDefinition evaluates with a Calculator. The
 * resulting FArray is added to a per-item list by the inherited dealFArrayInList. The six lists go
 * to StockChartData in the order category, open, high, low, close, volume. A StockLabel holds the
 * titles of the five items; getStockLabel creates it on demand, so writeXML, equals and clone
 * always work with a label.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * 股价图的报表数据定义类.
 */
public class StockReportDefinition extends ReportDataDefinition {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2088049607066557648L;
    /**
     * Outer tag that wraps everything writeXML emits; readXML does not check it and only handles
     * the child tags.
     */
    public static final String XML_TAG = "StockReportDefinition";

    // 各数据项的标题
    private StockLabel stockLabel;

    /**
     * 股市vol.
     */
    private Object stockVolumn;

    /**
     * 股市open.
     */
    private Object stockOpen;

    /**
     * 股市high.
     */
    private Object stockHigh;

    /**
     * 股市low.
     */
    private Object stockLow;

    /**
     * 股市close.
     */
    private Object stockClose;

    /**
     * A missing label is replaced on the instance itself, so even read-style callers such as
     * equals and writeXML fill the field as a side effect.
     */
    public StockLabel getStockLabel() {
        if (stockLabel == null) {
            stockLabel = new StockLabel();
        }
        return stockLabel;
    }

    public void setStockLabel(StockLabel stockLabel) {
        this.stockLabel = stockLabel;
    }

    public void setStockVolumn(Object vol) {
        stockVolumn = vol;
    }

    public Object getStockVolumn() {
        return stockVolumn;
    }

    public void setStockOpen(Object open) {
        stockOpen = open;
    }

    public Object getStockOpen() {
        return stockOpen;
    }

    public void setStockHigh(Object high) {
        stockHigh = high;
    }

    public Object getStockHigh() {
        return stockHigh;
    }

    public void setStockLow(Object low) {
        stockLow = low;
    }

    public Object getStockLow() {
        return stockLow;
    }

    public void setStockClose(Object close) {
        stockClose = close;
    }

    public Object getStockClose() {
        return stockClose;
    }

    /**
     * Each definition is evaluated and added to its own list in the same way. The order of
     * arguments to initsData is what matters: volume is passed last although it is evaluated
     * second. initLabels receives the stockLabel field directly, so it gets null here when no
     * label was set or read, unlike in executeData.
     */
    @Override
    public ChartData createChartData(Calculator calculator) {
        java.util.ArrayList categoryNames = new java.util.ArrayList();
        java.util.ArrayList stockVolumn = new java.util.ArrayList();
        java.util.ArrayList stockOpen = new java.util.ArrayList();
        java.util.ArrayList stockHigh = new java.util.ArrayList();
        java.util.ArrayList stockLow = new java.util.ArrayList();
        java.util.ArrayList stockClose = new java.util.ArrayList();
        // One FArray variable holds each evaluation result only until dealFArrayInList has added
        // it to the matching list; the next evaluation then overwrites it.
        com.fr.general.FArray obj = calculateChartDataDefinition(getCategoryName(), calculator);
        dealFArrayInList(categoryNames, obj, calculator);
        obj = calculateChartDataDefinition(getStockVolumn(), calculator);
        dealFArrayInList(stockVolumn, obj, calculator);
        obj = calculateChartDataDefinition(getStockOpen(), calculator);
        dealFArrayInList(stockOpen, obj, calculator);
        obj = calculateChartDataDefinition(getStockHigh(), calculator);
        dealFArrayInList(stockHigh, obj, calculator);
        obj = calculateChartDataDefinition(getStockLow(), calculator);
        dealFArrayInList(stockLow, obj, calculator);
        obj = calculateChartDataDefinition(getStockClose(), calculator);
        dealFArrayInList(stockClose, obj, calculator);

        StockChartData sd = getStockDataObject();
        sd.initsData(categoryNames.toArray(), stockOpen.toArray(),
                stockHigh.toArray(), stockLow.toArray(), stockClose.toArray(), stockVolumn.toArray());
        sd.initLabels(stockLabel);
        return sd;
    }

    /**
     * Returns a new instance each time, so separate evaluations never share a StockChartData.
     */
    private StockChartData getStockDataObject() {
        return new StockChartData();
    }

    /**
     * The parent reads its own tags first. A stockLabels child goes to readXML4Labels, and each of
     * the five value tags is read by an anonymous reader. That reader keeps only its inner "O"
     * element and passes it through GeneralXMLTools.readObject to the matching setter. Unknown
     * tags are ignored, and a value tag without "O" leaves the field unchanged.
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (readXML4Labels(tagName, reader)) {
                return;
            } else if ("stockVolumn".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            setStockVolumn(GeneralXMLTools.readObject(reader));
                        }
                    }
                });
            } else if ("stockOpen".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            setStockOpen(GeneralXMLTools.readObject(reader));
                        }
                    }
                });
            } else if ("stockHigh".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            setStockHigh(GeneralXMLTools.readObject(reader));
                        }
                    }
                });
            } else if ("stockLow".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            setStockLow(GeneralXMLTools.readObject(reader));
                        }
                    }
                });
            } else if ("stockClose".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if ("O".equals(reader.getTagName())) {
                            setStockClose(GeneralXMLTools.readObject(reader));
                        }
                    }
                });
            }
        }
    }

    /**
     * The five definitions and the labels are compared with ComparatorUtils.equals, and the parent
     * then compares the inherited fields. Because getStockLabel is called on both sides, a missing
     * label is first replaced by a default one on each instance.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof StockReportDefinition &&
                ComparatorUtils.equals(((StockReportDefinition) obj).getStockVolumn(), getStockVolumn()) &&
                ComparatorUtils.equals(((StockReportDefinition) obj).getStockOpen(), getStockOpen()) &&
                ComparatorUtils.equals(((StockReportDefinition) obj).getStockHigh(), getStockHigh()) &&
                ComparatorUtils.equals(((StockReportDefinition) obj).getStockLow(), getStockLow()) &&
                ComparatorUtils.equals(((StockReportDefinition) obj).getStockClose(), getStockClose()) &&
                ComparatorUtils.equals(((StockReportDefinition) obj).getStockLabel(), getStockLabel()) &&
                super.equals(obj);
    }

    /**
     * 从XML中读入label
     *
     * @param tagName 标签名
     * @param reader  XML读取对象
     * @return 是否读取了label
     */
    private boolean readXML4Labels(String tagName, XMLableReader reader) {
        // Each attribute missing from the element falls back to the matching StockLabel constant,
        // so a partial element still yields a complete label; returning true tells readXML the tag
        // was consumed.
        if ("stockLabels".equals(tagName)) {
            this.stockLabel = new StockLabel(reader.getAttrAsString("volumeLabel", StockLabel.VOLUMEN),
                    reader.getAttrAsString("openLabel", StockLabel.OPEN),
                    reader.getAttrAsString("highLabel", StockLabel.HIGHT),
                    reader.getAttrAsString("lowLabel", StockLabel.LOW),
                    reader.getAttrAsString("closeLabel", StockLabel.CLOSE));

            return true;
        }
        return false;
    }

    /**
     * Writes, inside the XML_TAG element, the parent's content, then a stockLabels element, then
     * one element per value in the order volume, open, high, low, close. The stockLabels
     * attributes mirror those readXML4Labels reads. Label attributes come from getStockLabel, so a
     * default label is written even if none was set. Each value element is written even when its
     * value is null, and GeneralXMLTools.writeObject decides its content.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("stockLabels").attr("volumeLabel", getStockLabel().getVolumeLabel())
                .attr("openLabel", getStockLabel().getOpenLabel())
                .attr("highLabel", getStockLabel().getHighLabel())
                .attr("lowLabel", getStockLabel().getLowLabel())
                .attr("closeLabel", getStockLabel().getCloseLabel()).end();

        writer.startTAG("stockVolumn");
        GeneralXMLTools.writeObject(writer, getStockVolumn());
        writer.end();

        writer.startTAG("stockOpen");
        GeneralXMLTools.writeObject(writer, getStockOpen());
        writer.end();

        writer.startTAG("stockHigh");
        GeneralXMLTools.writeObject(writer, getStockHigh());
        writer.end();

        writer.startTAG("stockLow");
        GeneralXMLTools.writeObject(writer, getStockLow());
        writer.end();

        writer.startTAG("stockClose");
        GeneralXMLTools.writeObject(writer, getStockClose());
        writer.end();

        writer.end();
    }

    /**
     * Starts from the parent's clone, then replaces each FCloneable definition with its own clone,
     * so those definitions are not shared with the copy. Other values stay as the parent's clone
     * left them. The label is always cloned, after getStockLabel has created a default one if
     * needed.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        StockReportDefinition clone = (StockReportDefinition) super.clone();
        if (getStockVolumn() instanceof FCloneable) {
            clone.setStockVolumn(((FCloneable) getStockVolumn()).clone());
        }
        if (getStockOpen() instanceof FCloneable) {
            clone.setStockOpen(((FCloneable) getStockOpen()).clone());
        }
        if (getStockHigh() instanceof FCloneable) {
            clone.setStockHigh(((FCloneable) getStockHigh()).clone());
        }
        if (getStockLow() instanceof FCloneable) {
            clone.setStockLow(((FCloneable) getStockLow()).clone());
        }
        if (getStockClose() instanceof FCloneable) {
            clone.setStockClose(((FCloneable) getStockClose()).clone());
        }
        clone.setStockLabel((StockLabel) getStockLabel().clone());
        return clone;
    }

    /**
     * Evaluates the category and five definitions with the calculator exactly as createChartData
     * does. Before initLabels, it stores a default StockLabel in the field when none exists, so
     * initLabels always receives a label here.
     */
    @Override
    public ChartData executeData(
            SuperExecutor se, BoxCEProvider comx,
            Calculator calculator, CalculatorKey pid) {
        java.util.ArrayList categoryNames = new java.util.ArrayList();
        java.util.ArrayList stockVolumn = new java.util.ArrayList();
        java.util.ArrayList stockOpen = new java.util.ArrayList();
        java.util.ArrayList stockHigh = new java.util.ArrayList();
        java.util.ArrayList stockLow = new java.util.ArrayList();
        java.util.ArrayList stockClose = new java.util.ArrayList();
        com.fr.general.FArray obj = calculateChartDataDefinition(getCategoryName(), calculator);
        dealFArrayInList(categoryNames, obj, calculator);
        obj = calculateChartDataDefinition(getStockVolumn(), calculator);
        dealFArrayInList(stockVolumn, obj, calculator);
        obj = calculateChartDataDefinition(getStockOpen(), calculator);
        dealFArrayInList(stockOpen, obj, calculator);
        obj = calculateChartDataDefinition(getStockHigh(), calculator);
        dealFArrayInList(stockHigh, obj, calculator);
        obj = calculateChartDataDefinition(getStockLow(), calculator);
        dealFArrayInList(stockLow, obj, calculator);
        obj = calculateChartDataDefinition(getStockClose(), calculator);
        dealFArrayInList(stockClose, obj, calculator);

        StockChartData sd = getStockDataObject();
        sd.initsData(categoryNames.toArray(), stockOpen.toArray(),
                stockHigh.toArray(), stockLow.toArray(), stockClose.toArray(), stockVolumn.toArray());
        if (stockLabel == null) {
            stockLabel = new StockLabel();
        }
        sd.initLabels(stockLabel);
        return sd;
    }
}
