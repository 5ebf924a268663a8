/*
 * Turns write-preview cells into compact JSON for the browser. getCellConfig assembles one cell
 * from its geometry, border, value, background, padding, display block, hyperlinks and widget
 * config. getEditorCellInfo builds a header list for a whole cell list plus an index order sorted
 * by column then row. Private helpers map style codes (alignment, border type, text decoration,
 * colors) to CSS-like strings. isLowVersionIE is used by the actor to choose the not-supported
 * page.
 */
package com.fr.report.enhancement.engine.write.stable;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.form.ui.Widget;
import com.fr.general.FRFont;
import com.fr.js.HyperlinkUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.bridge.WidgetBridge;
import com.fr.report.enhancement.engine.write.wrapper.WriteCEValueInfo;
import com.fr.report.enhancement.engine.write.wrapper.border.WriteBorder;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.JSONReportUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WriteEnhanceUtils {

    /**
     * Weight that brighter applies to each original color channel before adding 153.
     */
    public final static double FACTORY_ALPHA = 0.4;

    /**
     * Only border type 17 gets a lightened color through brighter. All other types convert the
     * color directly.
     */
    private static String javaColorToCSSColor(Color color, int lineType) {
        if (lineType == 17) {
            color = brighter(color);
            return StableUtils.javaColorToCSSColor(color);
        }
        return StableUtils.javaColorToCSSColor(color);
    }

    /**
     * Each channel becomes 153 + 0.4 × value, truncated and capped at 255, and the result is fully
     * opaque. For example, red 100 gives 193, red 255 gives exactly 255, and black becomes gray
     * 153.
     */
    private static Color brighter(Color color) {
        return new Color(Math.min((int) (153.0 + FACTORY_ALPHA * color.getRed()), 255),
                Math.min((int) (153.0 + FACTORY_ALPHA * color.getGreen()), 255),
                Math.min((int) (153.0 + FACTORY_ALPHA * color.getBlue()), 255),
                255);
    }

    private static String javaColorToCSSColor(Color color) {
        return StableUtils.javaColorToCSSColor(color);
    }

    /**
     * Keys are abbreviated to keep the payload small. The value info is computed once and feeds
     * "v", "tp" and the "dp" display block. Calling this clears the cell's force-reload flag, so
     * it changes state.
     */
    public static JSONObject getCellConfig(WriteCellElementInfo cellElementInfo,
                                    Repository repository,
                                    Calculator calculator) throws JSONException {
        JSONObject config = JSONObject.create();
        WriteDimension dimension = cellElementInfo.getDimension();

        CellElement ce = cellElementInfo.getCE();
        Style style = ce.getStyle();

        WriteCEValueInfo valueInfo = cellElementInfo.getValueInfo(calculator, repository);

        config.put("id",  cellElementInfo.getCeId());
        config.put("l",  dimension.getLeft());
        config.put("t",  dimension.getTop());
        config.put("w",  dimension.getWidth());
        config.put("h",  dimension.getHeight());
        config.put("b", getBorderConfig(cellElementInfo.getBorder()));
        config.put("v", JSONReportUtils.object2JSONable(valueInfo.getRawValue()));
        config.put("tp", valueInfo.getTooltip());
        config.put("c", ce.getColumn());
        config.put("r", ce.getRow());
        config.put("bg", BaseHTMLWriterUtils.jsonBackground(style.getBackground(), repository));
        config.put("pl", style.getPaddingLeft());
        config.put("pr", style.getPaddingRight());
        config.put("md", cellElementInfo.updated());

        config.put("dp", getCellDisplay(valueInfo, style, repository, calculator, cellElementInfo));

        NameJavaScriptGroup nameHyperlinkGroup = ce.getNameHyperlinkGroup();
        if (nameHyperlinkGroup != null && nameHyperlinkGroup.size() > 0) {
            JSONArray hyperlinks = HyperlinkUtils.createJSLink(nameHyperlinkGroup, repository);
            config.put("hl", hyperlinks);
        }

        Widget widget = cellElementInfo.getWidget();
        // "isw" is set only for a widget that is not an editor, and "edt" only for an editor
        // widget, so at most one of the two appears.
        if (isForceShowWidget(widget)) {
            config.put("isw", true);
        }

        if (widget != null && widget.isEditor()) {
            config.put("edt", true);
        }

        JSONObject widgetConfig = getWidgetConfig(widget, repository, calculator);
        if (widgetConfig != null) {
            config.put("wc", widgetConfig);
        }

        // "forceRefresh" is sent once: the state is reset right after, so the next call for the
        // same cell omits it.
        if (cellElementInfo.needForceReload()) {
            config.put("forceRefresh", true);
            cellElementInfo.resetForceReloadState();
        }

        return config;
    }

    /**
     * Header entries are "ceId,column,row,left,top,width,height,type" in input order. "v" lists
     * the input indexes re-ordered by column then row. For example, cells at (1,0), (0,2) and
     * (0,1) give v = [2,1,0].
     */
    public static JSONObject getEditorCellInfo(List<WriteCellElementInfo> cells) throws JSONException {
        JSONObject resultObject = JSONObject.create();
        List<WriteCellElementInfo> cellsCopy = new ArrayList<WriteCellElementInfo>(cells.size());
        Map<Long, Integer> mapper = new HashMap<Long, Integer>();

        JSONArray headerArray = JSONArray.create();

        for (int i = 0; i < cells.size(); i++) {
            WriteCellElementInfo cell = cells.get(i);
            // When ceIds repeat, the mapper keeps the last index, so every duplicate resolves to
            // that index in "v".
            mapper.put(cell.getCeId(), i);
            cellsCopy.add(cell);

            // The block type is mapped to one letter. Any other block type leaves the type empty,
            // and the entry ends with a bare comma.
            String type = "";
            switch (cell.getBlockType()) {
                case CORNER:{
                    type = "r";
                    break;
                }
                case NORTH: {
                    type = "n";
                    break;
                }
                case WEST: {
                    type = "w";
                    break;
                }
                case CENTER: {
                    type = "c";
                }
            }
            WriteDimension dim = cell.getDimension();
            headerArray.put(cell.getCeId() + "," + cell.getColumn() + "," + cell.getRow()
                 + "," + dim.getLeft() + "," + dim.getTop() + "," + dim.getWidth() + "," + dim.getHeight() + "," + type);
        }

        JSONArray valueArray = JSONArray.create();
        // A copy is sorted so the caller's list and the header order stay untouched.
        Collections.sort(cellsCopy, new Comparator<WriteCellElementInfo>() {
            @Override
            public int compare(WriteCellElementInfo o1, WriteCellElementInfo o2) {
                if (o1.getColumn() != o2.getColumn()) {
                    return o1.getColumn() - o2.getColumn();
                }

                return o1.getRow() - o2.getRow();
            }
        });

        for (WriteCellElementInfo cellElementInfo : cellsCopy) {
            valueArray.put(mapper.get(cellElementInfo.getCeId()));
        }

        resultObject.put("h", headerArray);
        resultObject.put("v", valueArray);

        return resultObject;
    }

    /**
     * A missing header becomes the string "null" and yields false. The result is true only when
     * "msie" appears without "trident".
     */
    public static boolean isLowVersionIE(HttpServletRequest request) {
        String userAgent = String.valueOf(request.getHeader("user-agent")).toLowerCase();
        if (userAgent.contains("msie") && !userAgent.contains("trident")) {
            return true;
        }
        return false;
    }

    /**
     * Border styles are always sent under l/r/t/b. Each side's color key is added only when its
     * conversion returns non-null.
     */
    private static JSONObject getBorderConfig(WriteBorder border) throws JSONException {
        JSONObject jo = JSONObject.create();
        String color = null;
        jo.put("l", border.getLeftBorder());
        jo.put("r", border.getRightBorder());
        jo.put("t", border.getTopBorder());
        jo.put("b", border.getBottomBorder());

        color = javaColorToCSSColor(border.getLeftBorderColor(), border.getLeftBorder());
        if (color != null) {
            jo.put("lc", color);
        }

        color = javaColorToCSSColor(border.getRightBorderColor(), border.getRightBorder());
        if (color != null) {
            jo.put("rc", color);
        }

        color = javaColorToCSSColor(border.getTopBorderColor(), border.getTopBorder());
        if (color != null) {
            jo.put("tc", color);
        }

        color = javaColorToCSSColor(border.getBottomBorderColor(), border.getBottomBorder());
        if (color != null) {
            jo.put("bc", color);
        }

        return jo;
    }

    /**
     * The text style fields are always filled first. The first matching kind wins, in this order:
     * image, HTML, attachment, chart, and otherwise text.
     */
    private static JSONObject getCellDisplay(WriteCEValueInfo valueInfo, Style style, Repository repo, Calculator calculator,
                                             WriteCellElementInfo cellInfo) throws JSONException{
        JSONObject item = JSONObject.create();
        createTextValueStyle(item, valueInfo, style, repo, calculator);

        if (valueInfo.isShowAsImage()) {
            item.put("displayType", "image");
            item.put("src", valueInfo.getImageSrc());
        } else if (valueInfo.isShowAsHTML()) {
            item.put("displayType", "html");
            item.put("html", valueInfo.getHtmlText());
        } else if (valueInfo.isShowAsAttachment()) {
            item.put("displayType", "attachment");
            item.put("jsAction", valueInfo.getAttachmentJSAction());
            item.put("fileName", valueInfo.getAttachmentName());
        } else if (valueInfo.isShowAsChart()) {
            item.put("displayType", "chart");
            item.put("config", valueInfo.getChartConfig());
        } else {
            Object val = valueInfo.getDisplayValue();
            Widget widget = cellInfo.getWidget();
            // Plain cells and editor widgets get the display value HTML-encoded as a string. A
            // non-editor widget receives the raw display value.
            if (widget == null || widget.isEditor()) {
                val = CodeUtils.htmlEncode(Utils.objectToString(valueInfo.getDisplayValue()));
            }
            item.put("displayType", "text");
            item.put("value", val);
        }

        return item;
    }

    private static void createTextValueStyle(JSONObject item, WriteCEValueInfo valueInfo, Style style,
                                           Repository repo, Calculator cal) throws JSONException {
        Object value = valueInfo.getDisplayValue();
        item.put("vAlign", getVerticalAlignmentStr(style.getVerticalAlignment()));
        item.put("align", getHorizontalAlignmentStr(BaseUtils.getAlignment4Horizontal(style, value)));
        // Wrapping is enabled only when the text style code is 0.
        item.put("autoWrap", style.getTextStyle() == 0);

        FRFont font = style.getFRFont();
        // Font family and the boolean font flags are added only when set, so the browser keeps its
        // defaults for absent keys.
        if (StringUtils.isNotEmpty(font.getName())) {
            item.put("fontFamily", font.getName());
        }

        if (font.isBold()) {
            item.put("fontWeight", "bold");
        }

        if (font.isItalic()) {
            item.put("fontStyle", "italic");
        }

        if (font.isShadow()) {
            item.put("fontShadow", true);
        }

        if (font.isSubscript()) {
            item.put("fontSubscript", true);
        }

        if (font.isSuperscript()) {
            item.put("fontSuperscript", true);
        }

        // The decoration may be an empty string when the font has neither strikethrough nor
        // underline.
        String deration = getTextDecoration(font);
        item.put("decoration", deration);
        item.put("fontSize", font.getSize());
        item.put("color", javaColorToCSSColor(font.getForeground()));

        item.put("format", valueInfo.getFormat());

        // "presentDep" is added only when the present reports a non-empty dependence list for the
        // calculator.
        Present present = valueInfo.getPresent();
        if (present != null) {
            item.put("present", true);
            String[] dependence = present.dependence(cal);
            if (!ArrayUtils.isEmpty(dependence)) {
                JSONArray dependArray = new JSONArray(dependence);
                item.put("presentDep", dependArray);
            }
        }
    }

    /**
     * Code 1 maps to top, 3 to bottom, and every other code to center.
     */
    private static String getVerticalAlignmentStr(int verticalAlignment) {
        switch (verticalAlignment) {
            case 1: {
                return "top";
            }
            case 3:
                return "bottom";
            default:
                return "center";
        }
    }

    /**
     * Code 2 maps to left, 4 to right, and every other code to center.
     */
    private static String getHorizontalAlignmentStr(int horizontalAlignment) {
        switch (horizontalAlignment) {
            case 2:
                return "left";
            case 4:
                return "right";
            default:
                return "center";
        }
    }

    /**
     * Joined with a space, so a font with both gives "line-through underline". Any non-zero
     * underline style counts as underline.
     */
    private static String getTextDecoration(FRFont font) {
        List<String> decorations = new ArrayList<String>();
        if (font.isStrikethrough()) {
            decorations.add("line-through");
        }
        if (font.getUnderline() != 0) {
            decorations.add("underline");
        }

        return StableUtils.join(decorations, " ");
    }

    private static boolean isForceShowWidget(Widget widget){
        if (widget != null && !widget.isEditor()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a cell without a widget, so getCellConfig omits "wc". Otherwise the
     * widget's bridge fills a fresh object.
     */
    private static JSONObject getWidgetConfig(Widget widget, Repository repository, Calculator cal) throws JSONException {
        if (widget == null) {
            return null;
        }

        JSONObject item = JSONObject.create();
        WidgetBridge bridge = WidgetBridge.create(widget);
        bridge.createJSONConfig(repository, cal, item);

        return item;
    }
}
