/*
 * Converts computed report results into Excel workbook content through POI wrapper objects,
 * leaving format lookup, font creation, rotation, float offset limits, rich strings and the
 * per-report writing to subclasses. exportBook unwraps packed reports into reportList, chooses
 * which sheets to process, and processResultEC hands each element-case report to
 * innerExportReports, giving a report with no cells a single blank cell first. For each cell,
 * evalCellValue resolves the shown value through formula, image, HTML and vertical-text handling,
 * then passes it through plugin value providers. POI fonts are cached in hssfFontHash, keyed by
 * the wrapped font object, and totalBreak accumulates page breaks across calls to
 * setColumnRowBreak.
 */
package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.CustomConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.cache.list.IntList;
import com.fr.data.PresentationType;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.PageCalObj;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.exporter.poi.wrapper.POICellAction;
import com.fr.io.exporter.poi.wrapper.POICellStyleAction;
import com.fr.io.exporter.poi.wrapper.POIClientAnchorAction;
import com.fr.io.exporter.poi.wrapper.POIFontAction;
import com.fr.io.exporter.poi.wrapper.POIHeaderFooterAction;
import com.fr.io.exporter.poi.wrapper.POIPatriarchAction;
import com.fr.io.exporter.poi.wrapper.POIPrintSetupAction;
import com.fr.io.exporter.poi.wrapper.POIRichStringAction;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.log.FineLoggerFactory;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.parser.FRLexer;
import com.fr.parser.FRParser;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.cellattr.core.RichChar;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.RichTextConverter;
import com.fr.report.core.PackedReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ExportConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.utils.ExportUtils;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Excel导出父类，基于poi的导出功能
 * 导出单元格数据或者图，图表的时候用。
 */
public abstract class AbstractExcelExporter<T> extends AbstractAppExporter<T> {

    /**
     * 导出的默认字号
     */
    protected static final short DEFAULT_FONT = 11;
    public static final short DEFAULT_COL_WIDTH = 9;

    public static final int PICTURE_TYPE_PNG = 6;

    /**
     * Every unit-to-pixel conversion and text measurement in this class uses this resolution, so
     * cell sizes, image sizes and float offsets all agree on one pixel scale.
     */
    public static final int EXCEL_EXPORT_RESOLUTION = 96;
    /**
     * 用来替换公式异常的
     */
    public static final String FORMULA_ERROR = "\"FR(" + Inter.getLocText("Fine-Engine_Excel_Formula_Error") + "!)\"";
    /**
     * Used by adjustProperFontSize: wrapped text larger than 14 points is scaled by FONT_SCALE, so
     * 20 becomes 19.
     */
    protected static final int MAX_PROPER_FONT = 14;
    protected static final double FONT_SCALE = 0.95;

    private static final int DEFAULT_FONT_SIZE = 11;
    /**
     * Data format index written for cells whose style format is a TextFormat.
     */
    private static final short TEXT_FORMAT = (short) 49;
    // 确定货币的字符
    private static final int CHAR_CODE1 = 164;
    /**
     * executeCellStyle uses the literal values 164 and 65509, the same code points as these two
     * constants, when it rewrites currency signs in decimal patterns.
     */
    private static final int CHAR_CODE2 = '￥';
    // Excel字号和FR字号有20倍的缩放
    private static final int FONT_SIZE_RATE = 20;
    //纸张类型在导出文件中的编号
    public static final short A3_PAGE_SIZE = 8;
    public static final short A6_PAGE_SIZE = 70;
    public static final short B4_PAGE_SIZE = 12;
    public static final short B5_PAGE_SIZE = 13;
    public static final short NOTE_PAGE_SIZE = 18;
    public static final short LEDGER_PAGE_SIZE = 4;
    /**
     * Despite its name, this caps totalBreak: once more than this many page breaks have been
     * added, setColumnRowBreak adds no more.
     */
    private static final int SHEET_COUNT_LIMIT = 1000;
    protected static final int ROTATION_UPPER = 90;
    protected static final int ROTATION_DOWN = -90;
    public static final double HANDRED = 100;
    public static final int DEFAULT_SCALE = 1;
    public static final int HEIGHT_LIMIT = 120;
    public static final int EIGHTH = 80;
    //垂直文样式HSSFCellStyle的rotation字段统一设为255
    public static final short VERTICALTEXT_ROTATION = 255;

    /**
     * 中文空格“　”
     */
    public static final char SBC_SPACE = 12288;

    protected List paperSettingList = null;

    //字体和单元格样式缓存,防止重复创建
    protected HashMap hssfFontHash = new HashMap();
    protected HashMap hssfCellStyleHash = new HashMap();
    protected IntList colorList = new IntList();

    protected Map[] columnRowPostileMaps = null;
    /**
     * Shared by every report this exporter handles; setAttr4ECReportSIL rebinds it to the current
     * report before each use.
     */
    protected ExcelHiddenCellsTool ex_tool = new ExcelHiddenCellsTool();

    /**
     * Only ever incremented in this class, so the count covers every cell passed to
     * setColumnRowBreak on this instance.
     */
    protected int totalBreak;

    //需要导出的sheet序号,为null时全部导出
    protected int[] sheets2Export = null;

    /**
     * 导出分页预览
     *
     * @param outputStream 流
     * @param workBook     分页预览结果
     */
    @Override
    public abstract void export(OutputStream outputStream, ResultWorkBook workBook) throws Exception;

    /**
     * 获取格式对应的数据格式序号
     *
     * @param pattern 格式
     * @return 格式在HSSFDataFormat中所对应的序号
     */
    protected abstract short getFormat(POIWorkbookAction wba, String pattern);

    /**
     * 创建字体
     *
     * @param font 字体
     * @return HSSFFont
     */
    protected abstract POIFontAction createFont(POIWorkbookAction wba, Font font);

    /**
     * 获得旋转值度.
     */
    protected abstract short getRotation(Style st);

    /**
     * 悬浮元素左偏移的最大值
     */
    protected abstract int getFloatLeftMax(double width);

    /**
     * 悬浮元素上偏移的最大值
     */
    protected abstract int getFloatTopMax(double height);

    /**
     * 设置需要导出的sheet
     *
     * @param idxs
     */
    public void setSheets2Export(int[] idxs) {
        sheets2Export = idxs;
    }

    /**
     * 判断对象换行后的字符
     */
    protected Object checkValueVertical(Object o, Style st, int cellWidth, int cellHeight) {
        // Empty or null text returns the original object, so an empty cell keeps its type.
        // Otherwise the text is broken into measured lines and transposed into vertical columns.
        String formatValue = Utils.objectToString(o);
        if (StringUtils.isEmpty(formatValue)) {
            return o;
        }
        List sl = BaseUtils.getLineTextList(formatValue, st, st.getFRFont().applyResolutionNP(EXCEL_EXPORT_RESOLUTION),
                cellHeight, cellWidth, EXCEL_EXPORT_RESOLUTION);
        return spliceVerticalTextList(sl, st);
    }

    /**
     * Transposes lines into columns: column j collects character j of every non-empty line.
     * Columns are then emitted from last to first, joined by newlines. For example, lines "ab" and
     * "cd" give columns "ac" and "bd", and the result is "bd\nac". An empty list gives "".
     */
    private String spliceVerticalTextList(List lineTextList, Style st) {
        String result = "";
        if (CollectionUtils.isEmpty(lineTextList)) {
            return result;
        }
        List cvList = new ArrayList();
        for (int i = 0; i < lineTextList.size(); i++) {
            String lineString = GeneralUtils.objectToString(lineTextList.get(i));
            if (StringUtils.isEmpty(lineString)) {
                continue;
            }
            for (int j = 0; j < lineString.length(); j++) {
                if (cvList.size() - 1 < j) {
                    cvList.add(new StringBuilder());
                }
                StringBuilder cvSb = (StringBuilder) cvList.get(j);
                cvSb.append(lineString.charAt(j));
            }
        }
        StringBuffer resultSb = new StringBuffer();
        int maxIndex = cvList.size() - 1;
        // With text direction 0, the first column, which is written last, is trimmed of full-width
        // spaces and ends the loop. With any other direction, the last column, which is written
        // first, is trimmed instead.
        boolean start_empty_cell = 0 == st.getTextDirection();
        for (int m = maxIndex; m >= 0; m--) {
            String appendString = ((StringBuilder) cvList.get(m)).toString();
            if (m == 0 && start_empty_cell) {
                resultSb.append(replaceSpace4BeginAndEnd(appendString));
                // 第一列剪掉首尾空格后结束循环
                break;
            }
            resultSb.append(m == maxIndex && !start_empty_cell ? replaceSpace4BeginAndEnd(appendString) : appendString);
            if (m != 0) {
                resultSb.append("\n");
            }
        }
        return resultSb.toString();
    }

    /**
     * Trims only the full-width space SBC_SPACE, not ASCII spaces. A string made only of
     * full-width spaces comes back unchanged, because neither loop finds a non-space character to
     * cut at.
     */
    private String replaceSpace4BeginAndEnd(String appendString) {
        if (StringUtils.isEmpty(appendString)) {
            return "";
        }
        for (int k = 0; k < appendString.length(); k++) {
            if (appendString.charAt(k) != (SBC_SPACE)) {
                appendString = appendString.substring(k);
                break;
            }
        }
        for (int k = appendString.length() - 1; k >= 0; k--) {
            if (appendString.charAt(k) != (SBC_SPACE)) {
                appendString = appendString.substring(0, k + 1);
                break;
            }
        }
        return appendString;
    }

    /**
     * 返回是否作为图片显示
     *
     * @param style 文本样式
     * @param attr
     * @return
     */
    protected boolean isShowAsImage(int style, CellGUIAttr attr) {
        // Text styles 2 and 3, or the cell's own show-as-image flag, make the value render as a
        // picture.
        return style == 2 || style == 3 ||
                attr.isShowAsImage();
    }

    /**
     * 处理隐藏行列,返回去掉隐藏行列后的start和span
     *
     * @param start
     * @param span
     * @param hiddenList
     * @return
     */
    protected int[] dealWithHiddenCR(int start, int span, IntList hiddenList) {
        // Shifts the start back by one for each hidden index before it, and shrinks the span by
        // one for each hidden index inside [start, start+span). For example, start 5, span 3 and
        // hidden indexes 2, 6 and 9 give start 4 and span 2. A repeated index is counted twice.
        int[] values = new int[2];
        values[0] = start;
        values[1] = span;
        int i = 0;
        for (; i < hiddenList.size(); i++) {
            int hiddenIndex = hiddenList.get(i);
            if (hiddenIndex >= start && hiddenIndex < start + span) {
                values[1]--;
            } else if (hiddenIndex < start) {
                values[0]--;
            }
        }
        return values;
    }

    /**
     * sum(A1,A2,A3)形式的结果公式转为A1:A3区域形式,否则返回原有的转换内容.
     *
     * @param formula
     * @return
     */
    protected String dealWithSumFormula(String formula, Object entity, BaseFormula formulaObj, boolean cannotBeSpecial) {
        // The entity must be a ResultFormula. When the special form does not apply, a transfer
        // content of just "=" falls back to the formula's own content. Otherwise a transfer
        // content of "A1,A2,A3" becomes "A1:A3".
        String transferContent = ((ResultFormula) entity).getTransferContent();
        if (cannotBeSpecial || (!checkSumValid(formula, transferContent))) {
            String alterContent = transferContent;
            if (ComparatorUtils.equals(alterContent, "=")) {
                alterContent = formulaObj.getContent();
            }
            return alterContent;
        } else {
            String[] sp = transferContent.split(",");
            return sp[0] + ":" + sp[sp.length - 1];
        }
    }

    protected boolean checkSumValid(String formula, String transferContent) {
        try {
            // All four tests must pass. For "=SUM(A1:A3)", splitting on parentheses, colons and
            // commas gives "=SUM", "A1" and "A3", which is three parts, and the transfer content
            // must contain a comma. Any exception, such as a null argument, counts as not valid.
            boolean containsSUM = StringUtils.perfectStart(formula, "=").replaceAll(" ", "").toUpperCase().indexOf("=SUM(") != -1;
            boolean containsDot = formula.indexOf(":") != -1;
            boolean rightContent = formula.split("[(:,)]").length == 3;
            boolean canSplitRightValue = transferContent.indexOf(",") != -1;
            return containsSUM && containsDot && rightContent && canSplitRightValue;
        } catch (Exception e) {
            return false;
        }
    }

    protected Object checkNumberFormat(Format format, Object obj) {
        return ExportUtils.checkNumberFormat(format, obj);
    }

    /**
     * 设置Excel中隐藏的行列
     *
     * @param ca
     * @param ec
     */
    protected void setAttr4ECReportSIL(Calculator ca, IntList rowPageBreaks,
                                       IntList colPageBreaks, ElementCase ec) {
        // Registers the shared tool under ExTool.TAG so formulas evaluated by this calculator can
        // reach it. The two IntLists passed in become the tool's hidden row and column lists.
        ca.setAttribute(ExTool.TAG, ex_tool);
        ex_tool.setRowHiddenList(rowPageBreaks);
        ex_tool.setColHiddenList(colPageBreaks);
        ex_tool.setReport((Report) ec);
        //每次都重新刷新hhMap
        ex_tool.setHhMap(null);
    }

    /**
     * 设置导出批注用的行列映射
     *
     * @param columnRowPostileMaps
     */
    public void setPostilMap(Map[] columnRowPostileMaps) {
        this.columnRowPostileMaps = columnRowPostileMaps;
    }

    /**
     * 把公式写入单元格
     */
    protected void dealWithFormula(POICellAction cell, String formula) {
        //对于非法的公式 如:[客户3],[产品4]
        if (!checkInvalidFormula(formula)) {
            // 非法公式按字符串写入 (1 = 字符串类型)
            cell.setCellType(1);
            cell.setCellValue("=" + formula);
            return;
        }
        //否则按正常公式处理 (2 = 公式类型)
        try {
            cell.setCellType(2);
            cell.setCellFormula(formula);
            //写入后公式被改写时按字符串处理
            if (!formula.equalsIgnoreCase(cell.getCellFormula())) {
                // A rewritten formula that contains a sheet-qualified reference, such as Sheet2!B3
                // (a "!" followed by letters and then digits), keeps its formula type. Only other
                // rewritten formulas are downgraded and logged.
                if (!formula.matches(".+![\\w&&[\\D]]+\\d+.*")) {
                    cell.setCellType(1);
                    cell.setCellFormula(formula);
                    FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_NS_Export_Excel_Formula") + formula);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_NS_Export_Excel_Formula") + formula);
            //含有[!0的公式写为数值0 (0 = 数值类型)
            if (formula.indexOf("[!0") != -1) {
                cell.setCellType(0);
                cell.setCellValue(0D);
            } else {
                cell.setCellType(1);
                cell.setCellValue("=" + formula);
            }
        }
    }

    protected String getPassword(ResultWorkBook wb) {
        // Returns null when the workbook has no export attributes or no Excel export attributes.
        String passWord = null;
        ReportExportAttr expAttr = wb.getReportExportAttr();
        if (expAttr != null && expAttr.getExcelExportAttr() != null) {
            passWord = expAttr.getExcelExportAttr().getPassword();
        }
        return passWord;
    }


    /**
     * 设置sheet名称
     *
     * @param wba  Excel文件
     * @param name sheet名
     */
    protected void setSheetName(POIWorkbookAction wba, String name) {
        ExportUtils.setSheetName(wba, name);
    }

    /**
     * 设置打印参数
     */
    protected void dealWithPrintSetUp(POIPrintSetupAction aps, PaperSize ps, int reportScale, ReportSettingsProvider reportSettings) {
        ExportUtils.dealWithPrintSetUp(aps, ps, reportScale, reportSettings);
    }

    /**
     * 设置对齐以及边距
     */
    protected void dealWithAlignAndMargin(POISheetAction sheetAction, ReportSettingsProvider reportSettings, Margin margin) {
        ExportUtils.dealWithAlignAndMargin(sheetAction, reportSettings, margin);
    }

    /**
     * 处理含有BufferedImage的图片
     */
    protected void dealWithBufferImage(Object obj, POIClientAnchorAction anchor,
                                       POIPatriarchAction patr, Style style, int rotation, int elementCaseType,
                                       BufferedImage image, POIWorkbookAction wba) {
        ExportUtils.dealWithBufferImage(obj, anchor, patr, image, wba);
    }

    /**
     * Looks up the POI font cached under the wrapped font object and creates and caches one on a
     * miss. Height, name, weight and italic are then written on every call, including for cached
     * fonts. The height is in twentieths of a point, so 11 points becomes 220 and 10.5 becomes
     * 210.
     */
    protected POIFontAction createSimpleFont(POIWorkbookAction wba, FontAdapter fad, POIFontAction poiFont, String fontName) {
        poiFont.setFont(hssfFontHash.get(fad.getPackee()));
        if (poiFont.getFont() == null) {
            poiFont.setFont(wba.createFont());
            hssfFontHash.put(fad.getPackee(), poiFont.getFont());
        }
        poiFont.setFontHeight((short) (fad.getSize() * FONT_SIZE_RATE));
        // A font named "unknown" is replaced by the caller's fallback name.
        poiFont.setFontName(ComparatorUtils.equals(fad.getName(), "unknown") ? fontName : fad.getName());
        // 700 粗体, 400 常规
        if (fad.isBold()) {
            poiFont.setBoldweight((short) 700);
        } else {
            poiFont.setBoldweight((short) 400);
        }
        if (fad.isItalic()) {
            poiFont.setItalic(true);
        } else {
            poiFont.setItalic(false);
        }
        return poiFont;
    }

    /**
     * Strike-out is only switched on, never off. If a font is both subscript and superscript, the
     * superscript offset is set last and wins. An underline size outside 0 to 2 leaves the
     * underline unchanged.
     */
    protected void createComplexFont4FR(FRFont fin, POIFontAction poiFont) {
        if (fin.isStrikethrough()) {
            poiFont.setStrikeout(true);
        }
        // 2 下标, 1 上标
        if (fin.isSubscript()) {
            poiFont.setTypeOffset((short) 2);
        }
        if (fin.isSuperscript()) {
            poiFont.setTypeOffset((short) 1);
        }
        //下划线: 0 无, 1 单线, 2 双线
        int sign = GraphHelper.getLineStyleSize(fin.getUnderline());
        if (sign == 0) {
            poiFont.setUnderline((byte) 0);
        } else if (sign == 1) {
            poiFont.setUnderline((byte) 1);
        } else if (sign == 2) {
            poiFont.setUnderline((byte) 2);
        }
    }

    protected void executeCellStyle(POIWorkbookAction wba, POICellStyleAction poiCellStyle, Style style) {

        Format format = style.getFormat();
        if (format != null) {
            if (format instanceof DecimalFormat) {
                // The generic currency sign in the pattern is replaced with the full-width yen
                // sign before the format index is looked up. Format types other than the three
                // checked here leave the data format unset.
                poiCellStyle.setDataFormat(getFormat(wba, ((DecimalFormat) format).toPattern().replace((char) 164, (char) 65509)));
            } else if (format instanceof SimpleDateFormat) {
                poiCellStyle.setDataFormat(getFormat(wba, ((SimpleDateFormat) format).toPattern()));
            } else if (format instanceof TextFormat) {
                poiCellStyle.setDataFormat(TEXT_FORMAT);
            }
        }
        // 是否使用相同的字体
        POIFontAction poiFont = createFont(wba, style.getFRFont());
        // A null font from the subclass leaves the style's existing font in place.
        if (null != poiFont) {
            poiCellStyle.setFont(poiFont);
        }
        //Border Style
        //上边框 左边框 下边框 右边框
        poiCellStyle.setBorderTop(getMapBorder(style.getBorderTop()));
        poiCellStyle.setBorderLeft(getMapBorder(style.getBorderLeft()));
        poiCellStyle.setBorderBottom(getMapBorder(style.getBorderBottom()));
        poiCellStyle.setBorderRight(getMapBorder(style.getBorderRight()));
        // Text style 0 means wrap text. Vertical text gets the fixed rotation 255 instead of the
        // computed angle.
        poiCellStyle.setWrapText(style.getTextStyle() == 0);
        // 创建旋转度
        poiCellStyle.setRotation(style.getVerticalText() == 1 ? VERTICALTEXT_ROTATION : getRotation(style));
        // 文字对齐方式: 2 左, 0 居中, 4 右 分别对应Excel的 1, 2, 3
        int align = BaseUtils.getAlignment4Horizontal(style);
        if (align == 2) {
            poiCellStyle.setAlignment((short) 1);
        } else if (align == 0) {
            poiCellStyle.setAlignment((short) 2);
        } else if (align == 4) {
            poiCellStyle.setAlignment((short) 3);
        }
        // 垂直对齐: 1 上, 0 居中, 3 下 分别对应Excel的 0, 1, 2
        if (style.getVerticalAlignment() == 1) {
            poiCellStyle.setVerticalAlignment((short) 0);
        } else if (style.getVerticalAlignment() == 0) {
            poiCellStyle.setVerticalAlignment((short) 1);
        } else if (style.getVerticalAlignment() == 3) {
            poiCellStyle.setVerticalAlignment((short) 2);
        } else if (style.getVerticalAlignment() == 6) {
            //该对齐方式不导出
        }
    }

    /**
     * FR边框线型转为Excel边框线型
     */
    protected short getMapBorder(int border) {
        // Line styles 1 and 17 both map to 1, and 2 through 13 map to themselves. Every other
        // value, including 0, maps to 0.
        if (border == 1 || border == 17) {
            return 1;
        }
        if (border == 2) {
            return 2;
        }
        if (border == 3) {
            return 3;
        }
        if (border == 4) {
            return 4;
        }
        if (border == 5) {
            return 5;
        }
        if (border == 6) {
            return 6;
        }
        if (border == 7) {
            return 7;
        }
        if (border == 8) {
            return 8;
        }
        if (border == 9) {
            return 9;
        }
        if (border == 10) {
            return 10;
        }
        if (border == 11) {
            return 11;
        }
        if (border == 12) {
            return 12;
        }
        if (border == 13) {
            return 13;
        }
        return 0;
    }

    /**
     * 返回poi形式的图片id
     *
     * @param image
     * @param wba
     * @return
     * @throws IOException
     */
    protected int loadPicture(BufferedImage image, POIWorkbookAction wba) throws IOException {
        return ExportUtils.loadPicture(image, wba);
    }

    /**
     * header
     */
    protected void applyReportHFHeader(ReportHFProvider hf, POIHeaderFooterAction sheetHeader) {
        ExportUtils.applyReportHFHeader(hf, sheetHeader);
    }

    /**
     * footer
     */
    protected void applyReportHFFooter(ReportHFProvider hf, POIHeaderFooterAction sheetFooter) {
        ExportUtils.applyReportHFFooter(hf, sheetFooter);
    }


    /**
     * 检查不合法的公式，产生一个Expression公式对象，目的只是判断是否合法!
     */
    protected boolean checkInvalidFormula(String formula) {
        // Returns true when the text parses, so callers treat false as an invalid formula. A parse
        // error, or a parse that returns null, both yield false.
        StringReader stringReader = new StringReader(formula);
        FRLexer aLex = new FRLexer(stringReader);
        FRParser parser = new FRParser(aLex);
        Expression expression = null;
        try {
            expression = parser.parse();
        } catch (Exception e) {
            // 如果解析失败,直接会抛出异常,这时候expression是null
        }
        return expression != null;
    }

    /**
     * 设置默认字体
     */
    protected void setDefaultFont(POIWorkbookAction sheet) {
        // Changes the workbook's first font in place. This is the font POI cells use unless a
        // style sets another.
        POIFontAction poifont = sheet.getFontAt((short) 0);
        poifont.setCharSet((byte) 1);
        poifont.setFontHeightInPoints(DEFAULT_FONT);
        poifont.setFontName(Inter.getLocText("Fine-Engine_Base_Song_TypeFace"));
    }

    protected void exportBook(ResultWorkBook workBook, POIWorkbookAction workbookAction, List cellStyleList,
                              List<String> dataFormatList, List<Report> reportList, boolean supportAnchor) throws Exception {
        // A null paint-sheet array means every sheet is processed.
        exportBook(workBook, workbookAction, cellStyleList, dataFormatList, reportList, supportAnchor, null);
    }

    //parser report
    //处理含有ResultECReport的节点
    protected void exportBook(ResultWorkBook workBook, POIWorkbookAction workbookAction, List cellStyleList,
                              List<String> dataFormatList, List<Report> reportList, boolean supportAnchor, int[] paintSheets) throws Exception {
        // reportList must be empty on entry, because set(i) replaces the element just added at
        // position i with its innermost unwrapped report. This works through any depth of
        // PackedReport nesting.
        int sheetCount = workBook.getReportCount();
        for (int i = 0; i < sheetCount; i++) {
            Report report = workBook.getReport(i);
            reportList.add(report);
            while (report instanceof PackedReport) {
                report = ((PackedReport) report).getPackee();
                reportList.set(i, report);
            }
        }
        for (int i = 0; i < sheetCount; i++) {
            // Sheet i is processed when no selection is given or the selection contains i. Every
            // sheet still stays in reportList either way.
            boolean useSheetPaintTableByImg = (paintSheets == null) || (ArrayUtils.contains(paintSheets, i));
            if (useSheetPaintTableByImg) {
                Object report = reportList.get(i);
                processResultEC(report, workBook, workbookAction, cellStyleList, dataFormatList, reportList, i);
            }
        }
    }

    private void processResultEC(Object report, ResultWorkBook workBook, POIWorkbookAction workbookAction,
                                 List cellStyleList, List<String> dataFormatList, List<Report> reportList, int sup) {
        // Reports that are not element-case results are skipped without writing anything.
        if (!(report instanceof ResultECReport)) {
            return;
        }
        report = ((ResultECReport) report).processWidgetAsImage((ResultECReport) report);
        Iterator iterator = ((ResultECReport) report).cellIterator();
        // A report with no cells is rebuilt as a fresh sheet with the same float elements plus one
        // empty cell at (0, 0). This means the subclass always receives at least one cell to
        // anchor the sheet.
        if (!iterator.hasNext()) {
            PageRWorkSheet rws = new PageRWorkSheet();
            Iterator iter = ((ResultECReport) report).floatIterator();
            while (iter.hasNext()) {
                rws.addFloatElement((FloatElement) iter.next());
            }
            rws.addCellElement(new DefaultPageCellElement(0, 0, StringUtils.EMPTY));
            //没有单元格时补一个空单元格
            report = rws;
        }
        this.innerExportReports((ResultECReport) report, workBook, workbookAction, cellStyleList, dataFormatList, reportList, sup);
    }

    /**
     * 对于大于14的字号且文本样式为自动换行的，进行5%的缩放
     *
     * @param style 格子样式
     * @return 返回调整后的字体样式
     */
    protected Style adjustProperFontSize(Style style) {
        // Only wrapped text above 14 points is reduced, truncating toward zero. For example, 20
        // becomes 19 and 15 becomes 14. Any other style is returned as is.
        FRFont font = style.getFRFont();
        int size = font.getSize();
        if (size > MAX_PROPER_FONT && style.getTextStyle() == 0) {
            size = (int) (size * FONT_SCALE);
            return style.deriveFRFont(font.applySize(size));
        }
        return style;
    }

    protected abstract void innerExportReports(ResultECReport ecReport, ResultWorkBook workBook, POIWorkbookAction workbookAction,
                                               List cellStyleList, List<String> dataFormatList, List<Report> reportList, int sup);

    protected String replaceNewLineChar(String value) {
        return ExportUtils.replaceNewLineChar(value);
    }

    /**
     * 设置浮动图片所在的位置
     * 计算起始和结束的行列，以及在起始、结束单元格内的偏移量
     *
     * @return
     */
    protected POIPictureLocation locateFloatElementInExcel(FloatElement floatElement, DynamicUnitList rowMapper, DynamicUnitList colMapper, ElementCase reportBox, Object userObject) {
        //计算浮动元素的结束行列以及宽高
        Object[] objs = ReportHelper.calculateLastColumnAndRowOfFloatElement(reportBox, floatElement);

        int dx1 = 0, dx2 = 0, dy1 = 0, dy2 = 0;
        // 取图片的偏移量（图片基于 excel 左顶点的偏移位置）
        long floatDistanceLeft = floatElement.getLeftDistance().toFU();
        long floatDistanceTop = floatElement.getTopDistance().toFU();
        // 取图片的宽高
        long floatWidth = ((UNIT) objs[1]).toFU();
        long floatHeight = ((UNIT) objs[2]).toFU();

        // 起始行列
        Point startPoint = ReportHelper.calculateStartColumnAndRowOfFloatElement(reportBox, floatElement);
        int startColumn = startPoint.x;
        int startRow = startPoint.y;
        // 结束行列
        Point objsPoint = (Point) objs[0];
        int endColumn = objsPoint.x;
        int endRow = objsPoint.y;

        int floatDistanceLeftPixel = FU.getInstance(floatDistanceLeft).toPixI(EXCEL_EXPORT_RESOLUTION);
        int floatDistanceTopPixel = FU.getInstance(floatDistanceTop).toPixI(EXCEL_EXPORT_RESOLUTION);
        int floatWidthPixel = FU.getInstance(floatWidth).toPixI(EXCEL_EXPORT_RESOLUTION);
        int floatHeightPixel = FU.getInstance(floatHeight).toPixI(EXCEL_EXPORT_RESOLUTION);

        //记录原有xy轴坐标累计到要定位的行列时所要累加扩展的轴上的长度
        int expandWidth = getExpandDistance(startColumn, colMapper);
        int expandHeight = getExpandDistance(startRow, rowMapper);
        floatDistanceLeftPixel = floatDistanceLeftPixel > expandWidth ? floatDistanceLeftPixel - expandWidth : 0;
        floatDistanceTopPixel = floatDistanceTopPixel > expandHeight ? floatDistanceTopPixel - expandHeight : 0;

        return locateFloatElementInExcel(rowMapper, colMapper, endColumn, endRow, floatWidthPixel, floatHeightPixel,
                startColumn, startRow, floatDistanceLeftPixel, floatDistanceTopPixel, objs);

    }

    /**
     * 原有xy轴坐标累计到要定位的行列时所要累加扩展的轴上的长度
     */
    public int getExpandDistance(int startIndex, DynamicUnitList mapper) {
        // Sums pixel sizes for indexes 0 through startIndex-1, truncating after each addition.
        // Widths 64.5 and 64.5 therefore give 64 and then 128. A start index of 0 returns 0.
        int startWidth = 0;
        for (int index = startIndex - 1; index >= 0; index--) {
            UNIT width = mapper.get(index);
            startWidth = (int) (startWidth + width.toPixD(EXCEL_EXPORT_RESOLUTION));
        }
        return startWidth;
    }

    /**
     * Converts pixel offsets into the anchor units the subclass defines. Each offset is scaled by
     * its cell's size against getFloatLeftMax or getFloatTopMax, then capped at that maximum. For
     * example, 22 px in a 64 px column with a maximum of 1000 gives 343.
     */
    private POIPictureLocation locateFloatElementInExcel(DynamicUnitList rowMapper, DynamicUnitList colMapper, int endColumn, int endRow,
                                                         int floatWidthPixel, int floatHeightPixel,
                                                         int startColumn, int startRow, int floatDistanceLeftPixel, int floatDistanceTopPixel, Object[] objs) {
        // 起始行列占有的像素大小
        double lastColumnWidthPixel = colMapper.get(startColumn).toPixD(EXCEL_EXPORT_RESOLUTION);
        double lastRowHeightPixel = rowMapper.get(startRow).toPixD(EXCEL_EXPORT_RESOLUTION);

        // 结束行列占有的像素大小
        double thisColumnWidthPixel = colMapper.get(endColumn).toPixD(EXCEL_EXPORT_RESOLUTION);
        double thisRowHeightPixel = rowMapper.get(endRow).toPixD(EXCEL_EXPORT_RESOLUTION);

        // 定位的基数
        int lastColumnFloatLeftMax = getFloatLeftMax(lastColumnWidthPixel);
        int lastRowFloatTopMax = getFloatTopMax(lastRowHeightPixel);
        int thisColumnFloatLeftMax = getFloatLeftMax(thisColumnWidthPixel);
        int thisRowFloatTopMax = getFloatTopMax(thisRowHeightPixel);

        // 等比
        int dx1 = (int) (new Double(floatDistanceLeftPixel) / new Double(lastColumnWidthPixel) * lastColumnFloatLeftMax);
        int dy1 = (int) (new Double(floatDistanceTopPixel) / new Double(lastRowHeightPixel) * lastRowFloatTopMax);
        int dx2 = (int) (new Double(floatWidthPixel) / new Double(thisColumnWidthPixel) * thisColumnFloatLeftMax);
        int dy2 = (int) (new Double(floatHeightPixel) / new Double(thisRowHeightPixel) * thisRowFloatTopMax);
        dx1 = dx1 < lastColumnFloatLeftMax ? dx1 : lastColumnFloatLeftMax;
        dy1 = dy1 < lastRowFloatTopMax ? dy1 : lastRowFloatTopMax;
        dx2 = dx2 < thisColumnFloatLeftMax ? dx2 : thisColumnFloatLeftMax;
        dy2 = dy2 < thisRowFloatTopMax ? dy2 : thisRowFloatTopMax;

        return new POIPictureLocation(dx1, dy1, dx2, dy2, (short) startColumn, startRow, (short) ((Point) objs[0]).x, ((Point) objs[0]).y);
    }

    protected void setColumnRowBreak(CellElement ce, POISheetAction excelSheet, int column, int row, int col_span, int row_span) {
        // Breaks stop once the running total passes the limit. A cell with no page attributes adds
        // nothing.
        if (totalBreak > SHEET_COUNT_LIMIT) {
            return;
        }
        CellPageAttr cellPageAttr = ce.getCellPageAttr();
        if (cellPageAttr == null) {
            return;
        }
        //列换页
        if (cellPageAttr.isPageBeforeColumn() && column > 1) {
            totalBreak++;
            excelSheet.setColumnBreak((short) (column - 1));
        }
        if (cellPageAttr.isPageAfterColumn() && col_span < ExportConstants.MAX_COLS - 1) {
            totalBreak++;
            excelSheet.setColumnBreak((short) col_span);
        }
        //行换页
        if (cellPageAttr.isPageBeforeRow() && row > 1) {
            totalBreak++;
            excelSheet.setRowBreak(row - 1);
        }
        if (cellPageAttr.isPageAfterRow() && row_span < ExportConstants.MAX_ROWS - 1) {
            totalBreak++;
            excelSheet.setRowBreak(row_span);
        }
    }

    //conversion main method.
    protected POIRichStringAction html2HSSFRichTextString(POIWorkbookAction wba, String htmlContent,
                                                          Style cellStyle) throws Exception {
        //以html处理为准
        RichText richText = RichTextConverter.html2RichText(htmlContent, cellStyle, ExcelHtmlParseCheck.getInstance());
        //写入HSSFRichTextString中
        POIRichStringAction richStr = initRichString(richText.getContent());
        // Each rich character run covers the next textLength characters. Runs of length 3 and 2
        // get fonts on [0,3) and [3,5), so the runs must cover the content in order.
        int start = 0;
        int end = 0;
        for (Iterator iterator = richText.charIterator(); iterator.hasNext(); ) {
            RichChar richChar = (RichChar) iterator.next();

            end += richChar.getTextLength();
            //Font
            richStr.applyFont(start, end, createFont(wba, richChar.getFont()));
            start = end;
        }
        return richStr;
    }

    /**
     * 解析HTML, 转成 RichText
     *
     * @param outValue   单元格内容
     * @param style      单元格风格
     * @param cellWidth  单元格的宽度
     * @param cellHeight 单元格的高度
     */
    protected Object evalHtmlContent(POIWorkbookAction wba, Object outValue, Style style, int cellWidth, int cellHeight) {
        POIRichStringAction rts = null;
        try {
            rts = html2HSSFRichTextString(wba, Utils.objectToString(outValue), style);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_NS_Export_Excel_Html"));
        }
        // A parse failure, or a null rich string from the subclass, falls back to rendering the
        // HTML as an image the size of the cell.
        if (rts != null) {
            return rts.getRichString();
        } else {
            // 解析出来失败的 以图片形式导出
            return PaintUtils.createHTMLContentBufferedImage(outValue.toString(), new Rectangle(cellWidth, cellHeight), 0, 0, style);
        }

    }

    protected abstract POIRichStringAction initRichString(String transferRichText);

    /**
     * 公式处理
     */
    protected Object evalFormulaValue(Object entity, boolean setCellFormulaValue, boolean returnCalcValue, List formularCellList, POICellAction cell, Calculator cal, List formularValueList) {
        //保留公式的结果公式写入公式内容,否则写入计算结果
        BaseFormula formula = (BaseFormula) entity;
        // Only result formulas marked to keep their formula are written as formulas. Any other
        // formula contributes just its computed result.
        if (formula.isReserveInResult() && (formula instanceof ResultFormula)) {
            String orinalContent = formula.getContent();
            // When either flag is false, the SUM range rewrite is skipped and the formula is
            // evaluated now, so the stored value is the calculated result.
            boolean cannotBeSpecial = !setCellFormulaValue || !returnCalcValue;
            String alterContent = dealWithSumFormula(orinalContent, entity, formula, cannotBeSpecial);

            if (alterContent != null) {
                if (alterContent.startsWith("=")) {
                    alterContent = alterContent.substring(1);
                }
                // The cell and its value are added together, so the two lists stay aligned by
                // index. A null content adds to neither list.
                formularCellList.add(cell.getCell());
                // A blank content is stored as is rather than evaluated. An evaluation that fails
                // or returns null stores FORMULA_ERROR.
                if (cannotBeSpecial && StringUtils.isNotBlank(alterContent)) {
                    try {
                        String result = cal.exStatement(null, alterContent);
                        formularValueList.add(result == null ? FORMULA_ERROR : result);
                    } catch (Exception e) {
                        formularValueList.add(FORMULA_ERROR);
                    }
                } else {
                    formularValueList.add(alterContent);
                }
            }
            return BaseFormula.createFormulaBuilder().build(alterContent);
        } else {
            return formula.getResult();
        }
    }

    /**
     * 单元格数值转换
     */
    public Object evalCellValue(CellElement ce, boolean setCellFormulaValue, boolean returnCalcValue, List formularCellList,
                                POICellAction cell, Calculator cal, Style cellStyle, List formularValueList,
                                CellGUIAttr cellGUIAttr, DynamicUnitList rowMapper, DynamicUnitList colMapper,
                                int column, int row, int col_span, int row_span, POIWorkbookAction wba) {

        // A null shown value becomes an empty string, so the steps below never see null.
        Object outValue = ce.getShowValue();
        if (outValue == null) {
            outValue = StringUtils.EMPTY;
        }
        if (outValue instanceof BaseFormula) {
            boolean flag = ((BaseFormula) outValue).isReserveInResult();
            outValue = evalFormulaValue(outValue, setCellFormulaValue, returnCalcValue, formularCellList, cell, cal, formularValueList);
            // Formulas kept in the result skip the image, HTML and vertical-text steps and go
            // straight to the providers.
            if (flag) {
                return getValueFromExcelExportCellValueProvider(ce, cal, outValue);
            }
        }
        // 页码计算对象直接取单元格的值
        if (outValue instanceof PageCalObj) {
            outValue = ce.getValue();
        } else {
            int style = cellStyle.getTextStyle();
            outValue = Utils.resolveOtherValue(outValue, cellGUIAttr.isShowAsImage(), PresentationType.EXPORT);
            // Width and height cover the whole merged span and are used for images, HTML rendering
            // and vertical text layout.
            int cellWidth = colMapper.getRangeValue(column, column + col_span).toPixI(EXCEL_EXPORT_RESOLUTION);
            int cellHeight = rowMapper.getRangeValue(row, row + row_span).toPixI(EXCEL_EXPORT_RESOLUTION);

            // Image conversion runs before the HTML and vertical steps, so those later steps
            // receive the image object rather than the text.
            if (this.isShowAsImage(style, cellGUIAttr) && !CustomConfigManager.getInstance().isExportFullImg4Excel()) {
                //连同背景一起转为图片
                outValue = CellUtils.value2ImageWithBackground(
                        outValue, EXCEL_EXPORT_RESOLUTION, cellStyle, cellWidth, cellHeight);
            }
            //设置为文件下载且值不可显示的单元格导出为空
            if (cellGUIAttr.isShowAsDownload() && !isPrintableValue(ce.getValue())) {
                outValue = StringUtils.EMPTY;
            }
            if (cellGUIAttr.isShowAsHTML()) {
                outValue = evalHtmlContent(wba, outValue, cellStyle, cellWidth, cellHeight);
            }
            if (cellStyle.getVerticalText() == 1) {
                outValue = checkValueVertical(outValue, cellStyle, cellWidth, cellHeight);
            }
        }
        return getValueFromExcelExportCellValueProvider(ce, cal, outValue);
    }

    private Object getValueFromExcelExportCellValueProvider(CellElement ce, Calculator cal, Object outValue) {
        // Providers run in iteration order, each receiving the previous provider's output. An
        // empty set leaves the value unchanged.
        Set<ExcelExportCellValueProvider> excelExportCellValueProviders = (Set<ExcelExportCellValueProvider>) (Set) ExtraClassManager.getInstance().getArray("ExcelExportCellValueProvider");
        for (ExcelExportCellValueProvider provider : excelExportCellValueProviders) {
            outValue = provider.getCellValue(ce, outValue, cal);
        }
        return outValue;
    }

    // 是否是可展示的值类型
    private boolean isPrintableValue(Object value) {
        // Only strings, numbers and dates count as printable. Null and every other type do not.
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return true;
        }
        if (value instanceof Number) {
            return true;
        }
        if (value instanceof Date) {
            return true;
        }
        return false;
    }

    /**
     * 字体转换
     */
    public static interface FontAdapter {

        /**
         * Lets createSimpleFont handle AWT fonts and lowagie text fonts the same way. getPackee
         * supplies the key for the POI font cache.
         */
        boolean equals(Object obj);

        /**
         * 返回包装的对象
         */
        Object getPackee();

        boolean isBold();

        boolean isItalic();

        /**
         * 字号
         */
        float getSize();

        /**
         * 字体名称
         */
        String getName();
    }

    /**
     * Wraps an AWT font. The integer point size is returned as a float.
     */
    public static class JavaFontAdapter implements FontAdapter {
        private Font font;

        public JavaFontAdapter(Font font) {
            this.font = font;
        }

        public float getSize() {
            return font.getSize();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }

        /**
         * Compares the wrapped font itself with the argument, so the adapter equals the raw font
         * it wraps rather than another adapter.
         */
        public boolean equals(Object obj) {

            return ComparatorUtils.equals(this.font, obj);
        }

        public String getName() {
            return font.getName();
        }

        public Object getPackee() {
            return font;
        }
    }

    /**
     * Wraps a lowagie text font and reports the family name as the font name.
     */
    protected static class TextFontAdapter implements FontAdapter {
        private com.lowagie.text.Font font;

        protected TextFontAdapter(com.lowagie.text.Font font) {
            this.font = font;
        }

        public boolean equals(Object obj) {
            return ComparatorUtils.equals(this.font, obj);
        }

        public String getName() {
            return font.getFamilyname();
        }

        public Object getPackee() {
            return font;
        }

        public float getSize() {
            return font.getSize();
        }

        public boolean isBold() {
            return font.isBold();
        }

        public boolean isItalic() {
            return font.isItalic();
        }

    }

}
