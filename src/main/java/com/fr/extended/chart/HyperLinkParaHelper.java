/*
 * Defines a fixed catalogue of chart hyperlink parameters and groups them per chart kind. Each
 * HyperLinkPara pairs a display name (mostly a localized text from Inter.getLocText), a formula
 * keyword from getFormulaContent and a list of property names from getProps.
 * ToHyperlinkJSONHelper.createHyperlinkParas walks one of the arrays at the bottom and emits one
 * object per entry, with the keyword as "key" and the property list as "props". Several entries
 * share a keyword but differ in props, so the array a chart picks decides which props are emitted
 * for that keyword.
 */
package com.fr.extended.chart;

import com.fr.general.Inter;

public class HyperLinkParaHelper {

    /**
     * Keyword CATEGORY with the single prop category. It is private and used only in NORMAL;
     * ORIGINAL_CATEGORY below has the same name and keyword but the prop list options,
     * originalCategory.
     */
    private static final HyperLinkPara CATEGORY = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Report_CategoryName");
        }

        @Override
        public String getFormulaContent() {
            return "CATEGORY";
        }

        @Override
        public String[] getProps() {
            return new String[]{"category"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            // Returns the interface's getStringTagKey(). The same override appears in every
            // text-like entry here, while VALUE, X, Y, SIZE, WORD_VALUE, LEVEL_ORDER, PROJECT,
            // START_TIME, END_TIME and PROGRESS leave this method as HyperLinkPara provides it.
            return this.getStringTagKey();
        }
    };

    /**
     * Public, unlike CATEGORY, and listed in ORIGINAL_NORMAL, MULTI_CATEGORY and GAUGE.
     */
    public static final HyperLinkPara ORIGINAL_CATEGORY = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Report_CategoryName");
        }

        @Override
        public String getFormulaContent() {
            return "CATEGORY";
        }

        @Override
        public String[] getProps() {
            // The props keep this order, options first, when createHyperlinkParas emits them
            // through Arrays.asList.
            return new String[]{"options", "originalCategory"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * Private keyword SERIES with prop seriesName, used by NORMAL, MAP, LINE_MAP and GANTT. Four
     * other entries reuse the SERIES keyword with other props: ORIGINAL_SERIES, TARGET_NAME,
     * WORD_TARGET and FUNNEL_SERIES.
     */
    private static final HyperLinkPara SERIES = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Series_Name");
        }

        @Override
        public String getFormulaContent() {
            return "SERIES";
        }

        @Override
        public String[] getProps() {
            return new String[]{"seriesName"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * Same name and keyword as SERIES but with props options, originalSeries; used by
     * ORIGINAL_NORMAL, MULTI_CATEGORY and BUBBLE.
     */
    public static final HyperLinkPara ORIGINAL_SERIES = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Series_Name");
        }

        @Override
        public String getFormulaContent() {
            return "SERIES";
        }

        @Override
        public String[] getProps() {
            return new String[]{"options", "originalSeries"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * Keyword VALUE with prop value. Every array except BUBBLE, DRILL_TOOLS, WORD_CLOUD and GANTT
     * lists it.
     */
    public static final HyperLinkPara VALUE = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Series_Value");
        }

        @Override
        public String getFormulaContent() {
            return "VALUE";
        }

        @Override
        public String[] getProps() {
            return new String[]{"value"};
        }
    };

    /**
     * 原始的多分类参数
     */
    public final static HyperLinkPara ORIGINAL_CATEGORY_ARRAY = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Category_Array");
        }

        // Keyword CATEGORYARRAY, used only as the first entry of MULTI_CATEGORY, ahead of
        // ORIGINAL_CATEGORY.
        @Override
        public String getFormulaContent() {
            return "CATEGORYARRAY";
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            // Unlike the other overrides, this returns a fixed formula text that applies split
            // with a comma separator to the {CATEGORYARRAY} tag, rather than the plain string tag
            // key.
            return "split({CATEGORYARRAY}, ',')";
        }

        @Override
        public String[] getProps() {
            return new String[]{"options", "originalCategoryArray"};
        }
    };

    /**
     * X, Y and SIZE use literal names instead of localized texts, so each name equals its keyword.
     * They appear together only in BUBBLE, after ORIGINAL_SERIES.
     */
    public static final HyperLinkPara X = new HyperLinkPara() {
        @Override
        public String getName() {
            return "X";
        }

        @Override
        public String getFormulaContent() {
            return "X";
        }

        @Override
        public String[] getProps() {
            return new String[]{"x"};
        }
    };

    public static final HyperLinkPara Y = new HyperLinkPara() {
        @Override
        public String getName() {
            return "Y";
        }

        @Override
        public String getFormulaContent() {
            return "Y";
        }

        @Override
        public String[] getProps() {
            return new String[]{"y"};
        }
    };

    public static final HyperLinkPara SIZE = new HyperLinkPara() {
        @Override
        public String getName() {
            return "SIZE";
        }

        @Override
        public String getFormulaContent() {
            return "SIZE";
        }

        @Override
        public String[] getProps() {
            return new String[]{"size"};
        }
    };

    /**
     * 地图区域名
     */
    public static final HyperLinkPara AREA_NAME = new HyperLinkPara() {

        // Keyword AREA_NAME with prop name. It is the only entry of DRILL_TOOLS and the first of
        // MAP.
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Area_Name");
        }

        @Override
        public String getFormulaContent() {
            return "AREA_NAME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"name"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * START_AREA_NAME and END_AREA_NAME share the last prop, name. They differ in the first prop,
     * from versus to, and both sit in LINE_MAP under separate keywords.
     */
    private static final HyperLinkPara START_AREA_NAME = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Start_Point");
        }

        @Override
        public String getFormulaContent() {
            return "START_AREA_NAME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"from", "name"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    private static final HyperLinkPara END_AREA_NAME = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_End_Point");
        }

        @Override
        public String getFormulaContent() {
            return "END_AREA_NAME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"to", "name"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * 序列名
     */
    private static final HyperLinkPara TARGET_NAME = new HyperLinkPara() {
        // Same keyword and prop as SERIES, but with a different localized name; used by MULTI_PIE
        // and STRUCTURE.
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_MultiPie_Series_Name");
        }

        @Override
        public String getFormulaContent() {
            return "SERIES";
        }

        @Override
        public String[] getProps() {
            return new String[]{"seriesName"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * Reuses the TARGET_NAME text and the SERIES keyword but with prop category. In WORD_CLOUD the
     * SERIES key is therefore emitted with category as its props.
     */
    private static final HyperLinkPara WORD_TARGET = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_MultiPie_Series_Name");
        }

        @Override
        public String getFormulaContent() {
            return "SERIES";
        }

        @Override
        public String[] getProps() {
            return new String[]{"category"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    private static final HyperLinkPara WORD_NAME = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Word_Name");
        }

        @Override
        public String getFormulaContent() {
            return "WORD_NAME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"name"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * Prop value as in VALUE, but under its own keyword WORD_VALUE, and without the tag-key
     * override.
     */
    private static final HyperLinkPara WORD_VALUE = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Word_Value");
        }

        @Override
        public String getFormulaContent() {
            return "WORD_VALUE";
        }

        @Override
        public String[] getProps() {
            return new String[]{"value"};
        }
    };
    /**
     * 分级名
     */
    private static final HyperLinkPara LEVEL_NAME = new HyperLinkPara() {
        // LEVEL_NAME and NODE_NAME both emit keyword NAME with prop name and differ only in
        // display text. They never share an array: MULTI_PIE takes LEVEL_NAME and STRUCTURE takes
        // NODE_NAME.
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Level_Name");
        }

        @Override
        public String getFormulaContent() {
            return "NAME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"name"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * 层级
     */
    private static final HyperLinkPara LEVEL_ORDER = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Level_Order");
        }

        // Keyword LEVEL with prop level; listed only in MULTI_PIE.
        @Override
        public String getFormulaContent() {
            return "LEVEL";
        }

        @Override
        public String[] getProps() {
            return new String[]{"level"};
        }
    };

    private static final HyperLinkPara NODE_NAME = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Node_Name");
        }

        @Override
        public String getFormulaContent() {
            return "NAME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"name"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * Keyword PROJECT with props options, processesId. In this class it and the three time and
     * progress entries below are used only by GANTT.
     */
    private static final HyperLinkPara PROJECT = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Project_Name");
        }

        @Override
        public String getFormulaContent() {
            return "PROJECT";
        }

        @Override
        public String[] getProps() {
            return new String[]{"options", "processesId"};
        }
    };

    /**
     * 时间
     */
    public static final HyperLinkPara START_TIME = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Start_Time");
        }

        @Override
        public String getFormulaContent() {
            return "START_TIME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"options", "startTime"};
        }
    };

    public static final HyperLinkPara END_TIME = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_End_Time");
        }

        @Override
        public String getFormulaContent() {
            return "END_TIME";
        }

        @Override
        public String[] getProps() {
            return new String[]{"options", "finishTime"};
        }
    };

    public static final HyperLinkPara PROGRESS = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Process");
        }

        @Override
        public String getFormulaContent() {
            return "PROGRESS";
        }

        @Override
        public String[] getProps() {
            // Reads the top-level prop progress, without the options prefix that START_TIME
            // (startTime) and END_TIME (finishTime) carry.
            return new String[]{"progress"};
        }
    };
    /**
     * Keyword SERIES with props options, originalName; FUNNEL holds only this entry and VALUE.
     */
    private static final HyperLinkPara FUNNEL_SERIES = new HyperLinkPara() {
        @Override
        public String getName() {
            return Inter.getLocText("Fine-Engine_Chart_Series_Name");
        }

        @Override
        public String getFormulaContent() {
            return "SERIES";
        }

        @Override
        public String[] getProps() {
            return new String[]{"options", "originalName"};
        }

        @Override
        public String getTagKeyWhenChartParaInFormula() {
            return this.getStringTagKey();
        }
    };

    /**
     * Callers pass these arrays as paras to ToHyperlinkJSONHelper. Each entry becomes one parasMap
     * object, in array order, so two entries with the same keyword in one array would yield two
     * objects with that key. Within each array here the keywords differ.
     */
    public static final HyperLinkPara[] ORIGINAL_NORMAL = {ORIGINAL_CATEGORY, ORIGINAL_SERIES, VALUE};

    /**
     * Differs from ORIGINAL_NORMAL only in the props of the category and series entries: category
     * and seriesName instead of the options-prefixed pairs.
     */
    public static final HyperLinkPara[] NORMAL = {CATEGORY, SERIES, VALUE};

    public static final HyperLinkPara[] MULTI_CATEGORY = {ORIGINAL_CATEGORY_ARRAY, ORIGINAL_CATEGORY, ORIGINAL_SERIES, VALUE}; //原始多分类参数

    public static final HyperLinkPara[] BUBBLE = {ORIGINAL_SERIES, X, Y, SIZE};

    public static final HyperLinkPara[] MAP = {AREA_NAME, SERIES, VALUE};
    public static final HyperLinkPara[] DRILL_TOOLS = {AREA_NAME};

    /**
     * Besides the two end-point entries, it uses the plain SERIES and VALUE entries.
     */
    public static final HyperLinkPara[] LINE_MAP = {START_AREA_NAME, END_AREA_NAME, SERIES, VALUE};

    public static final HyperLinkPara[] FUNNEL = {FUNNEL_SERIES, VALUE};

    /**
     * Emits keywords SERIES, WORD_NAME and WORD_VALUE, so there is no VALUE key.
     */
    public static final HyperLinkPara[] WORD_CLOUD = {WORD_TARGET, WORD_NAME, WORD_VALUE};
    public static final HyperLinkPara[] MULTI_PIE = {TARGET_NAME, LEVEL_NAME, LEVEL_ORDER, VALUE};
    public static final HyperLinkPara[] STRUCTURE = {NODE_NAME, TARGET_NAME, VALUE};

    /**
     * Has no series entry, only the options-prefixed category and VALUE.
     */
    public static final HyperLinkPara[] GAUGE = {ORIGINAL_CATEGORY, VALUE};

    /**
     * Mixes the plain SERIES entry with the options-prefixed PROJECT, START_TIME and END_TIME and
     * the top-level PROGRESS.
     */
    public static final HyperLinkPara[] GANTT = {PROJECT, SERIES, START_TIME, END_TIME, PROGRESS};
}
