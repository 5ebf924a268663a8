/*
 * Holds an ordered array of Highlight rules for one cell and runs them as a unit. execute first
 * evaluates every rule's condition against the cell, then applies the actions of the rules that
 * matched. After that it passes the group to a page-calculation processor, if one is registered.
 * dependence and analyzeCorrelative send the same call to each Highlight and combine the results.
 * readXML and writeXML map the array to a HighlightList element with Highlight children, and an
 * empty list reads back as a null array, which size() counts as zero.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.fun.PageCalObjectProcessor;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一系列的Highlight.
 */
public class HighlightGroup implements XMLable, DependenceProvider {
    /**
     * Null means no highlights. Every loop here goes through size(), so null and empty behave the
     * same, but getHighlight itself does not check for null.
     */
    private Highlight[] highlight_array = null;

    public HighlightGroup() {
    }

    public HighlightGroup(Highlight[] highlight_array) {
        // The array is stored by reference, so later changes to the caller's array show through in
        // this group.
        this.highlight_array = highlight_array;
    }

    public int size() {
        return this.highlight_array == null ? 0 : this.highlight_array.length;
    }

    public Highlight getHighlight(int idx) {
        // There is no bounds or null check, so idx must be in 0..size()-1.
        return this.highlight_array[idx];
    }

    public String[] dependence(CalculatorProvider cal) {
        // The dependencies of all highlights are joined in order and duplicates are kept. For
        // example, two highlights that each depend on A1 give ["A1","A1"].
        ArrayList list = new ArrayList();
        for(int i = 0; i < size(); ++i) {
            list.addAll(Arrays.asList(this.getHighlight(i).dependence(cal)));
        }
        return (String[])list.toArray(new String[list.size()]);
    }

    /**
     * 单元格执行.
     */
    public void execute(CellElement cellElement, Calculator ca) {
        // The conditions and the actions run in two separate passes, so every condition sees the
        // cell before any action changes it. For example, if highlight 0 sets the value and
        // highlight 1 tests the value, highlight 1 still tests the original value.
        IntList eval = new IntList();
        for (int i = 0; i < size(); i++) {
            if (getHighlight(i).eval(cellElement, ca)) {
                eval.add(i);
            }
        }
        for (int i = 0; i < eval.size(); i++) {
            // Matched actions run in array order, so a later highlight's action overwrites an
            // earlier one that sets the same attribute.
            getHighlight(eval.get(i)).action(cellElement, ca);
        }
        // The processor is looked up on every call and is optional. When none is registered, the
        // page-level step is skipped.
        PageCalObjectProcessor pageCalObjectProcessor = (PageCalObjectProcessor) ExtraReportClassManager.getInstance().getSingle("PageCalObjectProcessor");
        if(pageCalObjectProcessor != null) {
            pageCalObjectProcessor.collectPageCalHighlight(cellElement, ca, this);
        }
    }

    /**
     * 分析高亮操作的依赖.
     * @param cal 运算器
     * @param dependence 依赖分析工具
     * @param cr 所在位置
     */
    public void analyzeCorrelative(CalculatorProvider cal, ExTool dependence,
                                   ColumnRow cr) {
        for (int i = 0; i < size(); i++) {
            getHighlight(i).analyzeCorrelative(cal, dependence, cr);
        }
    }

    /**
     * Clone.
     * @return 克隆对象
     * @throws CloneNotSupportedException 克隆对象不支持异常
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the array reference. Replacing it with a new array of cloned
        // Highlights keeps the copy from sharing rule objects with this group.
        HighlightGroup hgp = (HighlightGroup) super.clone();
        if (highlight_array != null) {
            hgp.highlight_array = new Highlight[highlight_array.length];
            for (int i = 0; i < hgp.highlight_array.length; i++) {
                hgp.highlight_array[i] = (Highlight)getHighlight(i).clone();
            }
        }
        return hgp;
    }

    /**
     * 输出XML.
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // A null or empty group writes nothing, not even an empty HighlightList tag.
        if (size() == 0)
            return;
        writer.startTAG("HighlightList");
        for (int i = 0, size = size(); i < size; i++) {
            GeneralXMLTools.writeXMLable(writer, getHighlight(i), "Highlight");
        }
        writer.end();
    }

    /**
     * 读取XML.
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {
        // Reading happens only on the start-tag event. The anonymous XMLObject then collects each
        // Highlight child, skips children with other tag names, and drops any child that
        // ReportXMLUtils returns as null.
        if (reader.isAttr()) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLObject(list) {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        String tagName = reader.getTagName();
                        if (tagName.equals("Highlight")) {
                            Highlight h = ReportXMLUtils.readHighlight(reader);
                            if (h != null) {
                                list.add(h);
                            }
                        }
                    }
                }
            });
            if (list.isEmpty()) {
                // An empty result is stored as null rather than as a zero-length array, which
                // keeps a single representation for "no highlights".
                highlight_array = null;
            } else {
                highlight_array = (Highlight[]) list.toArray(new Highlight[list.size()]);
            }
        }
    }

    /**
     * 相等判断.
     * @param o 比较对象
     * @return 相等返回true
     */
    public boolean equals(Object o) {
        // Two groups are equal when their arrays compare equal through ComparatorUtils.
        return o instanceof HighlightGroup &&
                ComparatorUtils.equals(highlight_array, ((HighlightGroup) o).highlight_array);
    }
}
