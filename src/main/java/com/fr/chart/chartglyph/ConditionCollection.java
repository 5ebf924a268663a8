/*
 * Keeps a plot's default attribute set and an ordered list of conditional sets, and looks up one
 * attribute class for a series or point. The last condition that holds and contains that class
 * wins; otherwise the default set's attribute is used. The lookups add their own fallbacks: the
 * axis lookups create a fresh AttrAxisPosition, and the colour-aware lookup builds colours from
 * the palette by series index. changeStyleConditionWithInfo instead pushes the palette colour, the
 * default set and every matching set in list order. The collection also round-trips through XML,
 * writes JSON and clones each set.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.base.SimpleResult;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The style conditions of a plot: a default attribute set that applies to every series and point,
 * and a list of conditional attribute sets that apply where their condition holds for a series
 * or point. Later matching conditions override earlier ones.
 */
public class ConditionCollection implements XMLable {

    private static final long serialVersionUID = -8412399163587346390L;
    public static final String XML_TAG = "ConditionCollection";

    /**
     * setDefaultAttr accepts null, and every use of this field checks for null.
     */
    private ConditionAttr defaultAttr = new ConditionAttr();
    /**
     * Order matters: later conditions win lookups and are applied last.
     */
    private List<ConditionAttr> conditionAttrList = new ArrayList<ConditionAttr>();

    public ConditionCollection() {
    }

    public ConditionAttr getDefaultAttr() {
        return defaultAttr;
    }

    public void setDefaultAttr(ConditionAttr defaultAttr) {
        this.defaultAttr = defaultAttr;
    }

    /**
     * A null is ignored; duplicates are kept.
     */
    public void addConditionAttr(ConditionAttr attr) {
        if (attr != null) {
            conditionAttrList.add(attr);
        }
    }

    public ConditionAttr getConditionAttr(int index) {
        return conditionAttrList.get(index);
    }

    public int getConditionAttrSize() {
        return conditionAttrList.size();
    }

    public void removeConditionAttr(ConditionAttr attr) {
        conditionAttrList.remove(attr);
    }

    public void clearConditionAttr() {
        conditionAttrList.clear();
    }

    /**
     * @return the attribute of the given class from the last condition that holds for the
     * result, or null when no condition holds
     */
    public DataSeriesCondition getCustomDataSeriesCondition(Class c, Result result) {
        // A null result returns before any condition is evaluated.
        DataSeriesCondition found = null;
        if (result == null) {
            return null;
        }
        // One calculator is made per lookup and shared by every condition's evaluation.
        Calculator calculator = Calculator.createCalculator();
        for (ConditionAttr attr : conditionAttrList) {
            DataSeriesCondition dc = attr.getExisted(c);
            // A condition is only evaluated when its set contains the requested class.
            if (dc != null && attr.eval(result, calculator)) {
                // There is no break, so a later matching condition replaces an earlier one.
                found = dc;
            }
        }
        return found;
    }

    public <T extends DataSeriesCondition> T getCustomDataSeriesCondition(Class<T> c, VanChartDataPoint point) {
        // The point itself is the Result that the conditions are evaluated against; the found
        // attribute is cast to the requested type.
        return (T) getCustomDataSeriesCondition(c, (Result) point);
    }

    /**
     * @return the matching condition's attribute, else the default one, else null
     */
    public DataSeriesCondition getExitedDataSeriesCondition(Class c, Result result) {
        DataSeriesCondition dc = getCustomDataSeriesCondition(c, result);
        // The default set is consulted only when no condition matched, which includes a null
        // result.
        if (dc == null && defaultAttr != null) {
            dc = defaultAttr.getExisted(c);
        }
        return dc;
    }

    public DataSeriesCondition getDataSeriesCondition(Class c, Result result) {
        return withAxisDefault(c, getExitedDataSeriesCondition(c, result));
    }

    /**
     * A series without an axis condition is drawn against the left axis.
     */
    private static DataSeriesCondition withAxisDefault(Class c, DataSeriesCondition dc) {
        // Only the axis position class gets a built default; any other missing class stays null.
        if (dc == null && c == com.fr.chart.base.AttrAxisPosition.class) {
            return new com.fr.chart.base.AttrAxisPosition();
        }
        return dc;
    }

    /**
     * 按系列序号取条件属性.
     */
    public DataSeriesCondition getDataSeriesCondition(Class c, int seriesIndex) {
        // A SimpleResult wraps the series index so conditions can be evaluated without a data
        // point.
        return withAxisDefault(c, getExitedDataSeriesCondition(c, new SimpleResult(seriesIndex)));
    }

    /**
     * Like getExitedDataSeriesCondition; with nothing set, colours come from the series colours
     * (by series index) and the plain style attributes from their defaults. Trend lines and other
     * optional attributes stay null.
     */
    public DataSeriesCondition getDataSeriesCondition(Class c, Result result, Color[] colors) {
        DataSeriesCondition dc = getExitedDataSeriesCondition(c, result);
        if (dc != null) {
            return dc;
        }
        if (c == AttrColor.class || c == AttrBackground.class) {
            // For example, a palette of 3 colours and series index 4 gives colors[1].
            Color color = defaultColor(result, colors);
            if (color == null) {
                // With no palette, an empty colour or background attribute is returned rather than
                // null.
                return c == AttrColor.class ? new AttrColor() : new AttrBackground();
            }
            return c == AttrColor.class ? new AttrColor(color) : new AttrBackground(ColorBackground.getInstance(color));
        }
        if (c == AttrAlpha.class || c == AttrLineStyle.class || c == AttrMarkerType.class
                || c == AttrContents.class || c == AttrBorder.class) {
            // These classes are built with their no-argument constructor; if that fails, the error
            // is logged and null is returned.
            try {
                return (DataSeriesCondition) c.newInstance();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return null;
    }

    private Color defaultColor(Result result, Color[] colors) {
        if (colors == null || colors.length == 0) {
            return null;
        }
        int index = seriesIndexOf(result);
        // Math.abs keeps a negative index in range: index -2 with 3 colours gives colors[2].
        return colors[Math.abs(index) % colors.length];
    }

    private int seriesIndexOf(Result result) {
        if (result instanceof DataPoint) {
            return ((DataPoint) result).getSeriesIndex();
        }
        if (result instanceof DataSeries) {
            return ((DataSeries) result).getSeriesIndex();
        }
        if (result instanceof SimpleResult) {
            return ((SimpleResult) result).getSeriesIndex();
        }
        // Any other kind of result, including null, uses index 0 and so gets the first colour.
        return 0;
    }

    /**
     * Hands the series colour, then the default attributes, then every matching condition's
     * attributes to the style holder.
     */
    public void changeStyleConditionWithInfo(StyleContactWithConditionCollection info, Result result, Color[] colors) {
        if (info == null) {
            return;
        }
        // The palette colour is pushed first so the default set and matching conditions can
        // override it.
        Color color = defaultColor(result, colors);
        if (color != null) {
            info.changeStyleAttrColor(new AttrColor(color));
        }
        if (defaultAttr != null) {
            applyAttr(info, defaultAttr);
        }
        // A null result still receives the first palette colour and the defaults, but no condition
        // is evaluated.
        if (result == null) {
            return;
        }
        Calculator calculator = Calculator.createCalculator();
        for (ConditionAttr attr : conditionAttrList) {
            if (attr.eval(result, calculator)) {
                applyAttr(info, attr);
            }
        }
    }

    private void applyAttr(StyleContactWithConditionCollection info, ConditionAttr attr) {
        // Only these six attribute kinds are handed over; others, such as marker type, are skipped
        // here.
        for (int i = 0; i < attr.getDataSeriesConditionCount(); i++) {
            DataSeriesCondition dc = attr.getDataSeriesCondition(i);
            if (dc instanceof AttrAlpha) {
                info.changeStyleAttrAlpha((AttrAlpha) dc);
            } else if (dc instanceof AttrBackground) {
                info.changeStyleAttrBackground((AttrBackground) dc);
            } else if (dc instanceof AttrBorder) {
                info.changeStyleAttrBorder((AttrBorder) dc);
            } else if (dc instanceof AttrColor) {
                info.changeStyleAttrColor((AttrColor) dc);
            } else if (dc instanceof AttrContents) {
                info.changeStyleAttrContents((AttrContents) dc);
            } else if (dc instanceof AttrLineStyle) {
                info.changeStyleAttrLineStyle((AttrLineStyle) dc);
            }
        }
    }

    /**
     * 公式处理
     */
    public void dealFormula(FormulaProcessor processor) {
        if (defaultAttr != null) {
            defaultAttr.dealFormula(processor);
        }
        for (ConditionAttr attr : conditionAttrList) {
            attr.dealFormula(processor);
        }
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Each call handles one child tag; other nodes are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("DefaultAttr".equals(tagName)) {
            ConditionAttr attr = new ConditionAttr();
            // The class attribute lets a subclass such as CustomAttr be rebuilt. If instantiation
            // fails, the error is logged and the data is read into a plain ConditionAttr.
            String className = reader.getAttrAsString("class", null);
            if (className != null && !ConditionAttr.class.getName().equals(className)) {
                try {
                    attr = (ConditionAttr) Class.forName(className).newInstance();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            reader.readXMLObject(attr);
            this.defaultAttr = attr;
        } else if ("ConditionAttrList".equals(tagName)) {
            // Each List child becomes a new plain ConditionAttr appended to the list; existing
            // entries are not cleared first.
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "List".equals(r.getTagName())) {
                        ConditionAttr attr = new ConditionAttr();
                        r.readXMLObject(attr);
                        conditionAttrList.add(attr);
                    }
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (defaultAttr != null) {
            // The class name is written so readXML can rebuild the same subtype.
            writer.startTAG("DefaultAttr").attr("class", defaultAttr.getClass().getName());
            defaultAttr.writeXML(writer);
            writer.end();
        }
        // An empty list writes no tag at all, so reading it back leaves the list untouched.
        if (!conditionAttrList.isEmpty()) {
            writer.startTAG("ConditionAttrList");
            for (ConditionAttr attr : conditionAttrList) {
                writer.startTAG("List");
                attr.writeXML(writer);
                writer.end();
            }
            writer.end();
        }
        writer.end();
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        if (defaultAttr != null) {
            jo.put("defaultAttr", defaultAttr.toJSONObject(repo));
        }
        JSONArray list = new JSONArray();
        for (ConditionAttr attr : conditionAttrList) {
            list.put(attr.toJSONObject(repo));
        }
        // The conditionAttrList key is always written, even when empty, while defaultAttr is
        // omitted when null.
        jo.put("conditionAttrList", list);
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConditionCollection
                && ComparatorUtils.equals(((ConditionCollection) obj).defaultAttr, defaultAttr)
                && ComparatorUtils.equals(((ConditionCollection) obj).conditionAttrList, conditionAttrList);
    }

    @Override
    public int hashCode() {
        // The hash depends only on the number of conditions.
        return conditionAttrList.size();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // After the shallow super.clone, the copy gets its own list and its own clone of the
        // default set and of each condition.
        ConditionCollection cloned = (ConditionCollection) super.clone();
        if (defaultAttr != null) {
            cloned.defaultAttr = (ConditionAttr) defaultAttr.clone();
        }
        cloned.conditionAttrList = new ArrayList<ConditionAttr>();
        for (ConditionAttr attr : conditionAttrList) {
            cloned.conditionAttrList.add((ConditionAttr) attr.clone());
        }
        return cloned;
    }
}
