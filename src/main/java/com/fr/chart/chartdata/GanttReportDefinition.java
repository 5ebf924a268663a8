/*
 * Defines a Gantt chart's data from report definitions. Seven settings (step, plan start, plan
 * end, real start, real end, progress and item) each hold an object that is only evaluated with a
 * Calculator through the inherited calculateChartDataDefinition. createChartData and executeData
 * run the same steps: evaluate step into a list and de-duplicate it with a ListSet, evaluate the
 * five time and progress settings into 2D lists and item into a flat list, then load them all into
 * a new GanttChartData. In XML each setting has its own wrapper tag with the value in an O child,
 * and clone deep-copies every setting that is FCloneable.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.FCloneable;
import com.fr.stable.ListSet;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * 甘特图的Template数据设置。<p/>
 * 数据格式参考如下：<p/>
 * <p/>
 * [编号    开始日期     结束日期     负责人    阶段     进度]  <p/>
 * [001           2008-5-2         2008-5-16      甲       开发A阶段   0.5]<p/>
 * [002           2008-5-12       2008-5-30       乙      开发B阶段   0.2]<p/>
 * [003           2008-5-20       2008-6-15       丙      测试阶段       0]<p/>
 * [004           2008-6-16       2008-6-21       丁      封装打包       0]  <p/>
 */
public class GanttReportDefinition extends ReportDataDefinition {
    private static final long serialVersionUID = 9023821727217536534L;
    public static final String XML_TAG = "GanttReportDefinition";
    /**
     * The seven fields hold raw definitions, not values; data exists only in the GanttChartData
     * returned by createChartData or executeData.
     */
    private Object step;
    private Object planStart;
    private Object planEnd;
    private Object realStart;
    private Object realEnd;
    private Object progress;
    private Object item;

    public GanttReportDefinition() {

    }

    public void setRealStart(Object realStart) {
        this.realStart = realStart;
    }

    public Object getRealStart() {
        return this.realStart;
    }

    public void setRealEnd(Object realEnd) {
        this.realEnd = realEnd;
    }

    public Object getRealEnd() {
        return this.realEnd;
    }

    public void setPlanStart(Object planStart) {
        this.planStart = planStart;
    }

    public Object getPlanStart() {
        return this.planStart;
    }

    public void setPlanEnd(Object planEnd) {
        this.planEnd = planEnd;
    }

    public Object getPlanEnd() {
        return this.planEnd;
    }

    public void setStep(Object step) {
        this.step = step;
    }

    public Object getStep() {
        return this.step;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return this.item;
    }

    public void setProgress(Object progress) {
        this.progress = progress;
    }

    public Object getProgress() {
        return this.progress;
    }

    /**
     * 根据报表的数据模型创建chartdata对象
     *
     * @param ca 计算器
     * @return 图表数据对象
     */
    public ChartData createChartData(Calculator ca) {
        // The lists are created fresh on every call, so repeated chart creation never carries rows
        // over from an earlier run.
        ArrayList<Object> step = new ArrayList<Object>();
        ArrayList<Object> planStart = new ArrayList<Object>();
        ArrayList<Object> planEnd = new ArrayList<Object>();
        ArrayList<Object> realStart = new ArrayList<Object>();
        ArrayList<Object> realEnd = new ArrayList<Object>();
        ArrayList<Object> progress = new ArrayList<Object>();
        ArrayList<Object> item = new ArrayList<Object>();

        // Step is evaluated into a flat list; its duplicates are removed next, before the
        // categories are built.
        dealFArrayInList(step, calculateChartDataDefinition(this.getStep(), ca), ca);
        //step按照step去重
        ListSet tempSet = new ListSet();
        // Only step passes through the ListSet, e.g. steps A, B, A give two categories while
        // planStart can still hold three rows, so category count and row count may differ.
        for (int s = 0; s < step.size(); s++) {
            tempSet.add(step.get(s));
        }

        // Each of the five time and progress settings goes into its own 2D list, turned into a 2D
        // array for initsData.
        dealValue2DList(calculateChartDataDefinition(this.getPlanStart(), ca), planStart, ca);
        dealValue2DList(calculateChartDataDefinition(this.getPlanEnd(), ca), planEnd, ca);
        dealValue2DList(calculateChartDataDefinition(this.getRealStart(), ca), realStart, ca);
        dealValue2DList(calculateChartDataDefinition(this.getRealEnd(), ca), realEnd, ca);
        dealValue2DList(calculateChartDataDefinition(this.getProgress(), ca), progress, ca);
        // Item stays flat and keeps its duplicates, unlike step.
        dealFArrayInList(item, calculateChartDataDefinition(this.getItem(), ca), ca);

        // A new GanttChartData is built on every call, so the returned data holds no reference to
        // earlier results.
        GanttChartData gData = getGanttDataObject();
        //数据集赋值
        gData.initsData(tempSet.toArray(), BaseUtils.list2Array2D(planStart),
                BaseUtils.list2Array2D(planEnd), BaseUtils.list2Array2D(realStart),
                BaseUtils.list2Array2D(realEnd), BaseUtils.list2Array2D(progress), item.toArray());
        return gData;
    }

    /**
     * Single creation point for the data object, shared by createChartData and executeData.
     */
    private GanttChartData getGanttDataObject() {
        return new GanttChartData();
    }

    public void readXML(XMLableReader reader) {
        // The parent reads its part first; then a child tag is matched by name to the setting it
        // carries, and other tag names are left alone here.
        super.readXML(reader);
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals("realStartDefinition", reader.getTagName())) {
                readRealStar(reader);
            } else if (ComparatorUtils.equals("realEndDefinition", reader.getTagName())) {
                readRealEnd(reader);
            } else if (ComparatorUtils.equals("planStartDefinition", reader.getTagName())) {
                readPlanStar(reader);
            } else if (ComparatorUtils.equals("planEndDefinition", reader.getTagName())) {
                readPlanEnd(reader);
            } else if (ComparatorUtils.equals("itemDefinition", reader.getTagName())) {
                readItem(reader);
            } else if (ComparatorUtils.equals("progressDefinition", reader.getTagName())) {
                readProgress(reader);
            } else if (ComparatorUtils.equals("stepDefinition", reader.getTagName())) {
                readStep(reader);
            }
        }
    }

    private void readRealStar(XMLableReader reader) {
        // Only the O child inside the wrapper tag carries the value; GeneralXMLTools.readObject
        // rebuilds it and the setter stores it. The other six read methods differ only in the
        // setter they call.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("O".equals(reader.getTagName())) {
                        setRealStart(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readRealEnd(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("O".equals(reader.getTagName())) {
                        setRealEnd(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readPlanStar(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("O".equals(reader.getTagName())) {
                        setPlanStart(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readPlanEnd(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("O".equals(reader.getTagName())) {
                        setPlanEnd(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readItem(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("O".equals(reader.getTagName())) {
                        setItem(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readProgress(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("O".equals(reader.getTagName())) {
                        setProgress(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    private void readStep(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("O".equals(reader.getTagName())) {
                        setStep(GeneralXMLTools.readObject(reader));
                    }
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        // Each setting is written in its own wrapper tag named as readXML expects; readXML matches
        // by tag name, so the order of the tags here does not matter to it.
        writer.startTAG(XML_TAG);

        writer.startTAG("realStartDefinition");
        // writeObject writes the setting into the O child that the read methods look for.
        GeneralXMLTools.writeObject(writer, getRealStart());
        writer.end();

        writer.startTAG("realEndDefinition");
        GeneralXMLTools.writeObject(writer, getRealEnd());
        writer.end();

        writer.startTAG("planStartDefinition");
        GeneralXMLTools.writeObject(writer, getPlanStart());
        writer.end();

        writer.startTAG("planEndDefinition");
        GeneralXMLTools.writeObject(writer, getPlanEnd());
        writer.end();

        writer.startTAG("stepDefinition");
        GeneralXMLTools.writeObject(writer, getStep());
        writer.end();

        writer.startTAG("itemDefinition");
        GeneralXMLTools.writeObject(writer, getItem());
        writer.end();

        writer.startTAG("progressDefinition");
        GeneralXMLTools.writeObject(writer, getProgress());
        writer.end();

        writer.end();
    }

    /**
     * 克隆
     *
     * @return 返回克隆对象
     * @throws CloneNotSupportedException 不支持克隆时抛出
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so each FCloneable setting is then replaced by its
        // own clone; editing a copy's setting then leaves the original alone. Settings that are
        // not FCloneable stay shared between the two.
        GanttReportDefinition result = (GanttReportDefinition) super.clone();
        if (this.getRealStart() instanceof FCloneable) {
            result.setRealStart(((FCloneable) this.getRealStart()).clone());
        }
        if (this.getRealEnd() instanceof FCloneable) {
            result.setRealEnd(((FCloneable) this.getRealEnd()).clone());
        }
        if (this.getPlanStart() instanceof FCloneable) {
            result.setPlanStart(((FCloneable) this.getPlanStart()).clone());
        }
        if (this.getPlanEnd() instanceof FCloneable) {
            result.setPlanEnd(((FCloneable) this.getPlanEnd()).clone());
        }
        if (this.getStep() instanceof FCloneable) {
            result.setStep(((FCloneable) this.getStep()).clone());
        }
        if (this.getProgress() instanceof FCloneable) {
            result.setProgress(((FCloneable) this.getProgress()).clone());
        }
        if (this.getItem() instanceof FCloneable) {
            result.setItem(((FCloneable) this.getItem()).clone());
        }
        return result;
    }

    /**
     * 获取该图表相关的底层数据集
     *
     * @param executor   超级计算器
     * @param ceProvider 用于获取报表展开的总行数或者总列数
     * @param ca         父报表的计算器
     * @param ckey       父报表的计算器的key
     * @return 该图表的底层数据集
     * @see com.fr.chart.chartdata.ReportDataDefinition#executeData(com.fr.calculate.SuperExecutor,
     *com.fr.calculate.cell.BoxCEProvider, Calculator, CalculatorKey)
     */
    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider ceProvider,
                                 Calculator ca, CalculatorKey ckey) {
        // executor, ceProvider and ckey are not used; the steps repeat createChartData with the
        // given calculator, so for the same calculator both paths give the same data.
        ArrayList<Object> step = new ArrayList<Object>();
        ArrayList<Object> planStart = new ArrayList<Object>();
        ArrayList<Object> planEnd = new ArrayList<Object>();
        ArrayList<Object> realStart = new ArrayList<Object>();
        ArrayList<Object> realEnd = new ArrayList<Object>();
        ArrayList<Object> progress = new ArrayList<Object>();
        ArrayList<Object> item = new ArrayList<Object>();

        dealFArrayInList(step, calculateChartDataDefinition(this.getStep(), ca), ca);
        //step按照step去重
        ListSet tempSet = new ListSet();
        // Duplicate steps collapse into one category here as well, while the 2D lists below keep
        // every row.
        for (int s = 0; s < step.size(); s++) {
            tempSet.add(step.get(s));
        }

        dealValue2DList(calculateChartDataDefinition(this.getPlanStart(), ca), planStart, ca);
        dealValue2DList(calculateChartDataDefinition(this.getPlanEnd(), ca), planEnd, ca);
        dealValue2DList(calculateChartDataDefinition(this.getRealStart(), ca), realStart, ca);
        dealValue2DList(calculateChartDataDefinition(this.getRealEnd(), ca), realEnd, ca);
        dealValue2DList(calculateChartDataDefinition(this.getProgress(), ca), progress, ca);
        dealFArrayInList(item, calculateChartDataDefinition(this.getItem(), ca), ca);

        // The data object is built only after all seven lists are filled, since initsData takes
        // them all in one call.
        GanttChartData gData = getGanttDataObject();
        //数据集赋值
        gData.initsData(tempSet.toArray(), BaseUtils.list2Array2D(planStart),
                BaseUtils.list2Array2D(planEnd), BaseUtils.list2Array2D(realStart),
                BaseUtils.list2Array2D(realEnd), BaseUtils.list2Array2D(progress), item.toArray());
        return gData;
    }
}
