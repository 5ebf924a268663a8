/*
 * Writes result reports into an xls workbook through the POI wrapper classes, using inherited
 * helpers for styles, fonts, formulas and pictures. The workbook export hands the whole book to
 * the inherited exportBook. The page-set export wraps each page in a
 * PageToSheetExcelExporterReport and sends it to innerExportReports, one sheet per page.
 * innerExportReports sets column widths and row heights, writes each cell with its style, merge
 * area and breaks, then places floating images. Both paths end in finish, which ensures at least
 * one sheet exists, applies the optional sheet password and writes the workbook to the stream.
 */
package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.base.Style;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.io.exporter.poi.wrapper.POICellAction;
import com.fr.io.exporter.poi.wrapper.POICellStyleAction;
import com.fr.io.exporter.poi.wrapper.POIClientAnchorAction;
import com.fr.io.exporter.poi.wrapper.POIFontAction;
import com.fr.io.exporter.poi.wrapper.POIPatriarchAction;
import com.fr.io.exporter.poi.wrapper.POIRichStringAction;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.log.FineLoggerFactory;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.RichTextString;

import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 原样导出Excel(xls): 每张结果报表一个sheet, 格子, 合并, 样式, 图片和悬浮元素原样写出.
 */
public class ExcelExporter extends AbstractExcelExporter<Boolean> {

    /**
     * xls中一列宽度的单位是字符宽度的1/256, 一个像素约36.6个单位
     */
    private static final double COLUMN_WIDTH_PER_PIXEL = 36.57;
    /**
     * 悬浮元素在格子内的偏移: 横向按1024等分, 纵向按256等分
     */
    private static final int FLOAT_LEFT_MAX = 1023;
    private static final int FLOAT_TOP_MAX = 255;
    /**
     * Upper bound on a column width in 1/256-character units, that is 255 characters; wider
     * columns are clamped to it.
     */
    private static final int MAX_COLUMN_WIDTH = 255 * 256;

    /**
     * Leaves the inherited paperSettingList null.
     */
    public ExcelExporter() {
        this(null);
    }

    /**
     * Keeps the given paper settings in the inherited paperSettingList field; null is accepted, as
     * the no-argument constructor passes it.
     */
    public ExcelExporter(List paperSettingList) {
        this.paperSettingList = paperSettingList;
    }

    @Override
    public void export(OutputStream outputStream, ResultWorkBook workBook) throws Exception {
        POIWorkbookAction wba = createWorkbook();
        // Fresh lists are passed for the style, data-format and report bookkeeping, with true and
        // the inherited sheets2Export forwarded unchanged; the book's password is applied later in
        // finish.
        exportBook(workBook, wba, new ArrayList(), new ArrayList<String>(), new ArrayList<Report>(), true, sheets2Export);
        finish(wba, getPassword(workBook), outputStream);
    }

    /**
     * 按页导出: 每页一个sheet
     */
    @Override
    public void export(OutputStream outputStream, PageSetProvider pageSet) throws Exception {
        POIWorkbookAction wba = createWorkbook();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // Stops at the first null page, so later pages are not exported even if size() counts
            // them.
            if (page == null) {
                break;
            }
            // workBook is null, so the sheet keeps the POI default name, and i serves as both page
            // and sheet index.
            innerExportReports(new PageToSheetExcelExporterReport(page), null, wba, new ArrayList(), new ArrayList<String>(),
                    new ArrayList<Report>(), i);
        }
        // A page export never applies a password.
        finish(wba, null, outputStream);
    }

    protected POIWorkbookAction createWorkbook() {
        // The inherited default font is set on the new HSSF workbook before any sheet or style is
        // made.
        POIWorkbookAction wba = new POIWorkbookAction(new HSSFWorkbook());
        setDefaultFont(wba);
        return wba;
    }

    protected void finish(POIWorkbookAction wba, String password, OutputStream out) throws Exception {
        // 没有可导出的sheet时也要有一个sheet, 否则Excel打不开
        if (wba.getNumberOfSheets() == 0) {
            wba.createSheet();
        }
        // Protection covers every sheet, including the blank fallback sheet; the stream is flushed
        // but not closed, so the caller keeps it.
        if (StringUtils.isNotEmpty(password)) {
            for (int i = 0; i < wba.getNumberOfSheets(); i++) {
                new POISheetAction(wba.getWorkbook().getSheetAt(i)).protectSheet(password);
            }
        }
        wba.write(out);
        out.flush();
    }

    @Override
    protected short getFormat(POIWorkbookAction wba, String pattern) {
        return wba.getFormat(pattern);
    }

    @Override
    protected POIFontAction createFont(POIWorkbookAction wba, Font font) {
        // A null font yields no POI font; otherwise the simple attributes come from a
        // JavaFontAdapter with a localized default typeface name.
        if (font == null) {
            return null;
        }
        POIFontAction poiFont = createSimpleFont(wba, new JavaFontAdapter(font), new POIFontAction(), Inter.getLocText("Fine-Engine_Base_Song_TypeFace"));
        // An FRFont adds its extra attributes on top of the simple ones.
        if (font instanceof FRFont) {
            createComplexFont4FR((FRFont) font, poiFont);
        }
        return poiFont;
    }

    /**
     * 文字旋转角度, Excel只支持-90到90度
     */
    @Override
    protected short getRotation(Style st) {
        // Clamps to the inherited ROTATION_UPPER and ROTATION_DOWN; with bounds of 90 and -90, a
        // rotation of 120 is written as 90 and -135 as -90.
        int rotation = st.getRotation();
        if (rotation > ROTATION_UPPER) {
            rotation = ROTATION_UPPER;
        } else if (rotation < ROTATION_DOWN) {
            rotation = ROTATION_DOWN;
        }
        return (short) rotation;
    }

    @Override
    protected int getFloatLeftMax(double width) {
        // Returns the fixed maximum whatever the cell width, since xls anchor offsets are
        // fractions of a cell rather than pixels; getFloatTopMax does the same for height.
        return FLOAT_LEFT_MAX;
    }

    @Override
    protected int getFloatTopMax(double height) {
        return FLOAT_TOP_MAX;
    }

    @Override
    protected POIRichStringAction initRichString(String transferRichText) {
        // Uses HSSFRichTextString, the rich-text flavor matching the HSSF workbook created here.
        return new POIRichStringAction(new HSSFRichTextString(transferRichText));
    }

    @Override
    protected void innerExportReports(ResultECReport ecReport, ResultWorkBook workBook, POIWorkbookAction wba,
                                      List cellStyleList, List<String> dataFormatList, List<Report> reportList, int sheetIndex) {
        // Every call creates a new sheet, and the name is looked up by sheetIndex only when a
        // workbook is given.
        POISheetAction sheet = wba.createSheet();
        if (workBook != null) {
            setSheetName(wba, workBook.getReportName(sheetIndex));
        }
        // The report is cast to ElementCase to read column and row sizes; a report that is not one
        // throws after the sheet is created but before any cell is written.
        ElementCase elementCase = (ElementCase) ecReport;
        DynamicUnitList columnWidths = ReportHelper.createColumnWidthList(elementCase);
        DynamicUnitList rowHeights = ReportHelper.createRowHeightList(elementCase);
        for (int column = 0; column < elementCase.getColumnCount(); column++) {
            // Example: a 100-pixel column gives 100 * 36.57 = 3657 units; anything above
            // MAX_COLUMN_WIDTH is clamped.
            int width = (int) (columnWidths.get(column).toPixD(EXCEL_EXPORT_RESOLUTION) * COLUMN_WIDTH_PER_PIXEL);
            sheet.setColumnWidth(column, Math.min(width, MAX_COLUMN_WIDTH));
        }
        // toPixD(72) yields points, since one pixel at 72 dpi is one point; a 20-point row is
        // written as 400.
        for (int row = 0; row < elementCase.getRowCount(); row++) {
            // 行高单位是1/20磅
            sheet.setRowHeight(row, (short) (rowHeights.get(row).toPixD(72) * 20));
        }

        // One calculator and one pair of formula lists are shared by every cell of this sheet and
        // passed to the inherited evalCellValue.
        Calculator cal = Calculator.createCalculator();
        List formulaCells = new ArrayList();
        List formulaValues = new ArrayList();
        // A single drawing patriarch per sheet holds both the in-cell pictures and the floating
        // ones.
        POIPatriarchAction patriarch = sheet.createDrawingPatriarch();
        Iterator it = ecReport.cellIterator();
        while (it.hasNext()) {
            CellElement ce = (CellElement) it.next();
            // A failing cell is logged and skipped, so the rest of the sheet is still written.
            try {
                exportCell(ce, sheet, patriarch, wba, cal, columnWidths, rowHeights, formulaCells, formulaValues);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // Floating elements go after all cells, on the same patriarch.
        exportFloatElements(ecReport, elementCase, columnWidths, rowHeights, patriarch, wba);
    }

    private void exportCell(CellElement ce, POISheetAction sheet, POIPatriarchAction patriarch, POIWorkbookAction wba, Calculator cal,
                            DynamicUnitList columnWidths, DynamicUnitList rowHeights, List formulaCells, List formulaValues) throws Exception {
        int column = ce.getColumn();
        int row = ce.getRow();
        // Spans below 1 count as 1, so merge and break bounds never end before they start.
        int columnSpan = Math.max(1, ce.getColumnSpan());
        int rowSpan = Math.max(1, ce.getRowSpan());
        Style style = ce.getStyle() == null ? Style.DEFAULT_STYLE : ce.getStyle();
        // The adjusted style, not the cell's own, is used for the POI style and as the cache key.
        style = adjustProperFontSize(style);
        // A missing GUI attribute becomes a default one, so evalCellValue always gets an object.
        CellGUIAttr guiAttr = ce.getCellGUIAttr() == null ? new CellGUIAttr() : ce.getCellGUIAttr();

        POICellAction cell = sheet.createCell(row, column);
        cell.setCellStyle(cellStyle(wba, style));
        Object value = evalCellValue(ce, true, true, formulaCells, cell, cal, style, formulaValues, guiAttr,
                rowHeights, columnWidths, column, row, columnSpan, rowSpan, wba);
        writeValue(cell, value, patriarch, wba, column, row, columnSpan, rowSpan, style);

        if (columnSpan > 1 || rowSpan > 1) {
            // Example: a cell at column 2, row 3 spanning 2 columns and 3 rows merges rows 3-5 and
            // columns 2-3, and the five other cells of that area get the same style.
            sheet.addMergedRegion(row, row + rowSpan - 1, column, column + columnSpan - 1);
            // 合并区域里其余的格子也要带上边框样式
            for (int r = row; r < row + rowSpan; r++) {
                for (int c = column; c < column + columnSpan; c++) {
                    if (r != row || c != column) {
                        sheet.createCell(r, c).setCellStyle(cellStyle(wba, style));
                    }
                }
            }
        }
        // The end bounds here are exclusive, one past the last covered column and row, unlike the
        // inclusive merge bounds.
        setColumnRowBreak(ce, sheet, column, row, column + columnSpan, row + rowSpan);
    }

    private POICellStyleAction cellStyle(POIWorkbookAction wba, Style style) {
        // Styles are cached by Style so equal styles share one POI cell style; an xls workbook
        // holds only a limited number of cell styles.
        POICellStyleAction cellStyle = (POICellStyleAction) hssfCellStyleHash.get(style);
        if (cellStyle == null) {
            cellStyle = wba.createCellStyle();
            executeCellStyle(wba, cellStyle, style);
            hssfCellStyleHash.put(style, cellStyle);
        }
        return cellStyle;
    }

    private void writeValue(POICellAction cell, Object value, POIPatriarchAction patriarch, POIWorkbookAction wba,
                            int column, int row, int columnSpan, int rowSpan, Style style) {
        // A null value leaves the cell styled but empty.
        if (value == null) {
            return;
        }
        if (value instanceof BaseFormula) {
            String content = ((BaseFormula) value).getContent();
            if (StringUtils.isNotEmpty(content)) {
                // A leading '=' is stripped before the content goes to dealWithFormula; an empty
                // formula writes nothing.
                dealWithFormula(cell, content.startsWith("=") ? content.substring(1) : content);
            }
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue(((Boolean) value).booleanValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value instanceof RichTextString) {
            cell.setCellValue((RichTextString) value);
        } else if (value instanceof Image) {
            BufferedImage image = toBufferedImage((Image) value);
            // The anchor runs from the top-left of the first cell to the far offsets of the last
            // covered cell, so the picture fills the merged area; e.g. a 2x3 span at column 2, row
            // 3 ends at column 3, row 5.
            POIClientAnchorAction anchor = patriarch.createAnchor(0, 0, FLOAT_LEFT_MAX, FLOAT_TOP_MAX,
                    column, row, column + columnSpan - 1, row + rowSpan - 1);
            dealWithBufferImage(value, anchor, patriarch, style, 0, 0, image, wba);
        } else {
            // Any other value is written as its string form after replaceNewLineChar.
            cell.setCellValue(replaceNewLineChar(value.toString()));
        }
    }

    private void exportFloatElements(ResultECReport ecReport, ElementCase elementCase, DynamicUnitList columnWidths,
                                     DynamicUnitList rowHeights, POIPatriarchAction patriarch, POIWorkbookAction wba) {
        Iterator it = ecReport.floatIterator();
        while (it.hasNext()) {
            FloatElement floatElement = (FloatElement) it.next();
            Object value = floatElement.getValue();
            // Only floating images are exported; floating values of other types are skipped.
            if (!(value instanceof Image)) {
                continue;
            }
            POIPictureLocation location = locateFloatElementInExcel(floatElement, rowHeights, columnWidths, elementCase, null);
            // The location's offsets and column/row indexes become the two corners of the anchor.
            POIClientAnchorAction anchor = patriarch.createAnchor(location.getDx1(), location.getDy1(), location.getDx2(), location.getDy2(),
                    location.getCol1(), location.getRow1(), location.getCol2(), location.getRow2());
            dealWithBufferImage(value, anchor, patriarch, floatElement.getStyle(), 0, 0, toBufferedImage((Image) value), wba);
        }
    }

    private static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        // getWidth(null) and getHeight(null) return -1 while the size is unknown, so each is
        // raised to at least 1 for the BufferedImage constructor.
        BufferedImage buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
        buffered.getGraphics().drawImage(image, 0, 0, null);
        return buffered;
    }
}
