/*
 * Turns a chart data definition XML element into a TopDefinition object, choosing the class from
 * the element's tag name. A static table maps newer tag names to plugin definition classes, which
 * are created reflectively and then read from the reader. Tags missing from that table fall back
 * to a chain of string comparisons that builds the older built-in definition classes. The legacy
 * SeriesList form is converted into a NormalReportDataDefinition by reading its Top, CategoryList
 * and SeriesList children by hand. The result is null when the tag is unknown or when creating or
 * reading a table-mapped class throws.
 */
package com.fr.plugin.chart.helper;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.BubbleReportDefinition;
import com.fr.chart.chartdata.BubbleTableDefinition;
import com.fr.chart.chartdata.GanttReportDefinition;
import com.fr.chart.chartdata.GanttTableDefinition;
import com.fr.chart.chartdata.GisMapReportDefinition;
import com.fr.chart.chartdata.GisMapTableDefinition;
import com.fr.chart.chartdata.MapMoreLayerReportDefinition;
import com.fr.chart.chartdata.MapMoreLayerTableDefinition;
import com.fr.chart.chartdata.MapSingleLayerReportDefinition;
import com.fr.chart.chartdata.MapSingleLayerTableDefinition;
import com.fr.chart.chartdata.MeterReportDefinition;
import com.fr.chart.chartdata.MeterTableDefinition;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.ScatterReportDefinition;
import com.fr.chart.chartdata.ScatterTableDefinition;
import com.fr.chart.chartdata.SeriesEntry;
import com.fr.chart.chartdata.StockReportDefinition;
import com.fr.chart.chartdata.StockTableDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.custom.CustomDefinition;
import com.fr.plugin.chart.data.VanChartMeterCustomTableDefinition;
import com.fr.plugin.chart.data.VanChartMoreNameCDDefinition;
import com.fr.plugin.chart.data.VanChartNormalReportDataDefinition;
import com.fr.plugin.chart.data.VanChartOneValueCDDefinition;
import com.fr.plugin.chart.drillmap.data.DrillMapDefinition;
import com.fr.plugin.chart.gantt.data.VanGanttDefinition;
import com.fr.plugin.chart.map.data.VanMapDefinition;
import com.fr.plugin.chart.multilayer.data.MultiPieReportDataDefinition;
import com.fr.plugin.chart.multilayer.data.MultiPieValueDefinition;
import com.fr.plugin.chart.structure.data.StructureReportDefinition;
import com.fr.plugin.chart.structure.data.StructureTableDefinition;
import com.fr.plugin.chart.wordcloud.data.WordCloudReportDefinition;
import com.fr.plugin.chart.wordcloud.data.WordCloudTableDefinition;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

public class DefinitionXmlHelper {

    /**
     * Filled only in the static block below and only read afterwards; each class here needs a
     * no-argument constructor, because readDefinition builds it with newInstance.
     */
    private static Map<String, Class<? extends TopDefinition>> definitionMap = new HashMap<String, Class<? extends TopDefinition>>();

    static {
        //各种系列值定义
        definitionMap.put("OneValueCDDefinition", VanChartOneValueCDDefinition.class);//一个值系列
        definitionMap.put("MoreNameCDDefinition", VanChartMoreNameCDDefinition.class);//多值系列
        definitionMap.put("NormalReportDataDefinition",
                VanChartNormalReportDataDefinition.class);
        definitionMap.put("CustomDefinition",
                CustomDefinition.class);

        //地图中的数据定义
        definitionMap.put("VanMapDefinition", VanMapDefinition.class);
        // Tag names must match the XML exactly as written here, since lookup is a plain map get on
        // the tag name.
        definitionMap.put("DillMapDefinition", DrillMapDefinition.class);

        //仪表盘自定义样式
        definitionMap.put("VanChartMeterCustomTableDefinition", VanChartMeterCustomTableDefinition.class);
        //多层环形图数据
        definitionMap.put("MultiPieValueDefinition", MultiPieValueDefinition.class);
        definitionMap.put("MultiPieReportDataDefinition", MultiPieReportDataDefinition.class);

        //词云的数据部分
        definitionMap.put("WordCloudTableDefinition", WordCloudTableDefinition.class);
        definitionMap.put("WordCloudReportDefinition", WordCloudReportDefinition.class);

        //树图的数据定义
        definitionMap.put("StructureReportDefinition", StructureReportDefinition.class);
        definitionMap.put("StructureTableDefinition", StructureTableDefinition.class);

        //甘特图
        definitionMap.put("VanGanttDefinition", VanGanttDefinition.class);
    }

    public static TopDefinition readDefinition(XMLableReader reader) {
        String tagName = reader.getTagName();
        // A tag present in this map always takes the plugin class, so for "OneValueCDDefinition",
        // "MoreNameCDDefinition" and "NormalReportDataDefinition" the matching branches in
        // readOldChartDefinition are reached only when that method is called directly.
        Class<? extends TopDefinition> cls = definitionMap.get(tagName);
        if (cls == null) {
            // Unmapped tags get no logging here; when the legacy chain does not match either, the
            // caller receives null.
            return readOldChartDefinition(reader);
        }
        try {
            TopDefinition definition = cls.newInstance();
            // The instance is filled in place by the reader, so the returned object is the same
            // one created just above.
            reader.readXMLObject(definition);
            return definition;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Any failure in construction or reading is logged and turned into null rather than
            // thrown, so callers must handle a null definition.
            return null;
        }

    }

    /**
     * Public entry point for legacy tags: each recognised name creates an empty definition, which
     * is then read from the same reader; an unrecognised tag yields null without reading anything.
     */
    public static TopDefinition readOldChartDefinition(XMLableReader rtn) {
        TopDefinition definition = null;
        String tagName = rtn.getTagName();
        if ("OneValueCDDefinition".equals(tagName)) {
            definition = new OneValueCDDefinition();
        } else if ("MoreNameCDDefinition".equals(tagName)) {
            definition = new MoreNameCDDefinition();
        } else if ("MeterTableDefinition".equals(tagName)) {
            definition = new MeterTableDefinition();
        } else if ("ScatterTableDefinition".equals(tagName)) {
            definition = new ScatterTableDefinition();
        } else if ("StockTableDefinition".equals(tagName)) {
            definition = new StockTableDefinition();
        } else if ("BubbleTableDefinition".equals(tagName)) {
            definition = new BubbleTableDefinition();
        } else if ("GanttTableDefinition".equals(tagName)) {
            definition = new GanttTableDefinition();
        } else if ("NormalReportDataDefinition".equals(tagName)
                || "ReportDataDefinition".equals(tagName)) {
            definition = new NormalReportDataDefinition();
        } else if ("BubbleReportDefinition".equals(tagName)) {
            definition = new BubbleReportDefinition();
        } else if ("GanttReportDefinition".equals(tagName)) {
            definition = new GanttReportDefinition();
        } else if ("StockReportDefinition".equals(tagName)) {
            definition = new StockReportDefinition();
        } else if ("ScatterReportDefinition".equals(tagName)) {
            definition = new ScatterReportDefinition();
        } else if ("MeterReportDefinition".equals(tagName)) {
            definition = new MeterReportDefinition();
        } else if ("SeriesListDefinition".equals(tagName)) {
            // Returns at once because the helper does its own reading; letting it fall through
            // would read the element a second time.
            return seriesListRead2ReportDefinition(rtn, new NormalReportDataDefinition());
        } else if ("MapSingleLayerTableDefinition".equals(tagName)) {
            //地图
            definition = new MapSingleLayerTableDefinition();
        } else if ("MapSingleLayerReportDefinition".equals(tagName)) {
            definition = new MapSingleLayerReportDefinition();
        } else if ("MapMoreLayerReportDefinition".equals(tagName)) {
            definition = new MapMoreLayerReportDefinition();
        } else if ("MapMoreLayerTableDefinition".equals(tagName)) {
            definition = new MapMoreLayerTableDefinition();
        } else if ("GisMapTableDefinition".equals(tagName)) {
            definition = new GisMapTableDefinition();
        } else if ("GisMapReportDefiniton".equals(tagName)) {
            definition = new GisMapReportDefinition();
        }
        // The null check leaves the reader untouched for unknown tags.
        if (definition != null) {
            rtn.readXMLObject(definition);
        }
        return definition;
    }

    /**
     * Builds a report definition from the legacy SeriesList layout by reading child elements into
     * the given definition and returning that same object, even when no children are found.
     */
    private static TopDefinition seriesListRead2ReportDefinition(XMLableReader rtn, final NormalReportDataDefinition definition) {
        XMLReadable xmlReadable = new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String tagName = reader.getTagName();

                    if (ComparatorUtils.equals(tagName, "Top")) {
                        // Missing topCate or topValue attributes default to -1.
                        definition.setTopCate(reader.getAttrAsInt("topCate", -1));
                        definition.setTopSeries(reader.getAttrAsInt("topValue", -1));
                    }
                    // The tag can match at most one of "Top", "CategoryList" and "SeriesList", so
                    // the separate if before this chain does not make a second match.
                    if ("CategoryList".equals(tagName)) {
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "Entry".equals(reader.getTagName())) {
                                    String value = reader.getAttrAsString("value", null);
                                    if (value != null) {
                                        // Each Entry with a value overwrites the category name, so
                                        // with several entries only the last one is kept; an Entry
                                        // without a value attribute is skipped.
                                        definition.setCategoryName(ChartUtils.string2FormulaStr(value));
                                    }
                                }
                            }
                        });

                    } else if ("SeriesList".equals(tagName)) {
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (reader.isChildNode() && "SeriesEntry".equals(reader.getTagName())) {
                                    // Every SeriesEntry child is read into a new SeriesEntry and
                                    // appended, so series keep their XML order.
                                    definition.add((SeriesEntry) reader.readXMLObject(new SeriesEntry()));
                                }
                            }
                        });
                    }
                }
            }
        };

        // Nothing is read until this call; the anonymous readers above only record values into
        // definition as the reader visits each child.
        rtn.readXMLObject(xmlReadable);
        return definition;
    }


}
