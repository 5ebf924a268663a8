/*
 * Converts a binary .xls stream, read through Apache POI HSSF, into a report book, and fills a
 * fill-in workbook from such a converted book. In the first path, generate walks each sheet: it
 * copies print settings, then row heights, column widths, values, merge spans and styles cell by
 * cell, and finally places the anchored pictures. In the second path, importExcel2Book takes each
 * sheet present in both books. It either copies values by identical coordinates or locates the
 * target's uncertain (expanding) region, matches its titles against the source, appends extra rows
 * or columns and writes the matched values. Once every sheet is done, each write report is
 * recalculated, display values are computed for cells that have a present, and shrink-to-fit is
 * applied.
 */
package com.fr.io.importer;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.CustomConfigManager;
import com.fr.base.ExcelUtils;
import com.fr.base.Margin;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.fun.CommentExcelProcessor;
import com.fr.report.fun.ExcelImportProcessor;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.OLDPIX;
import com.fr.stable.unit.PT;
import com.fr.stable.xml.FRFile;
import org.apache.poi.ddf.EscherClientAnchorRecord;
import org.apache.poi.ddf.EscherRecord;
import org.apache.poi.hssf.record.EscherAggregate;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ESProgressPercent;
import com.fr.write.WriteException;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/**
 * 引擎Excel导入
 */
@EnableMetrics
public class ExcelReportImporter {

    /**
     * Raw column width that traverseByRows treats as "leave the report's width alone"; it is
     * compared directly against POI's getColumnWidth result. The field is public, static and
     * mutable, so changing it affects every importer instance in the process.
     */
    public static int DEFAULT_EXCEL_CELL_WIDTH = 8;
    public static int KILO = 1023;
    private static final int EXCEL_IMPORT_UC_MAPPING_ERR_SIZE = 0;

    public static int FULL_COLOR = 256;
    /**
     * Rotation value from HSSFCellStyle.getRotation that createRotationStyle turns into vertical
     * text instead of passing it on as an angle.
     */
    private static final int VERTICALROTATION = -165;

	/**
	 * Held only through the accessor pair below; none of the import steps in this class read it.
	 */
	private Map<String, String> excelTitleConfig;

	public Map<String, String> getExcelTitleConfig() {
		return excelTitleConfig;
	}

	public void setExcelTitleConfig(Map<String, String> excelTitleConfig) {
		this.excelTitleConfig = excelTitleConfig;
	}

	/**
	 * 引擎将直接导入Excel转换为模板，生成cpt。传入Excel文件流，转换成WorkBook
	 *
	 * @param fin Excel文件流
	 * @return 转换成功的FineWorkBook对象
	 * @throws Exception 转换过程的IO异常
	 */
	public WorkBook generateWorkBookByStream(InputStream fin) throws Exception {
		// A fresh empty map has no ESProgressPercent entry, so the progress lookup in generate
		// yields null for this overload.
		return generateWorkBookByStream(fin, new HashMap<String, Object>());
	}

	/**
	 * 导入excel文件流，参数用于页面导入的进度条等
	 *
	 * @param fin          excel文件流
	 * @param progressMap 参数
	 * @return workbook
	 * @throws Exception
	 */
	public WorkBook generateWorkBookByStream(InputStream fin, Map<String, Object> progressMap) throws Exception {
		// Each call builds a new adapter, so converted books share no adapter state. The cast
		// expects the adapter's book to be a WorkBook and raises ClassCastException otherwise.
		TemplateBookAdapter bookAdapter = new TemplateBookAdapter();
		return (WorkBook)generate(fin, bookAdapter, progressMap);
	}

	/**
	 * 读取excel文件流，逐个sheet页生成报表
	 *
	 * @param in excel文件输入流
	 * @param bookAdapter 生成报表的适配器
	 * @param progressMap 进度条参数
	 * @return 处理完成的FineBook
	 * @throws Exception 读取异常
	 */
	private FineBook generate(InputStream in, TemplateBookAdapter bookAdapter, Map<String, Object> progressMap) throws Exception {
		// Any IOException while opening the OLE2 container, for example when the stream is not a
		// real .xls file, is replaced by a localized read-error IOException. The original cause is
		// not attached.
		POIFSFileSystem fileSystem;
		try {
			fileSystem = new POIFSFileSystem(in);
		} catch (IOException e) {
			// excel非.xls转换过来的出错
			throw new IOException(Inter.getLocText("Fine-Engine_NS_Exception_ReadExcelError"));
		}
		// HSSFWorkbook reads only the binary .xls format, which is why the container above had to
		// parse first.
		HSSFWorkbook workbook = new HSSFWorkbook(fileSystem);
		FineBook book = bookAdapter.getBookInstance();
		// Pictures are collected once for the whole workbook, each tagged with its sheet. The same
		// list goes to every sheet, and dealWithImage keeps only that sheet's entries.
		List<ExcelPicture> importPictures = ExcelReportImporter.getAllPictures(workbook);
		int sheetNum = workbook.getNumberOfSheets();

		// for progress
		ESProgressPercent esProgressPercent = (ESProgressPercent) progressMap.get(ESProgressPercent.ES_PROCESS_TAG);
		// Registers the sheet total under stage code 2. esProgressPercent is null when progressMap
		// has no entry under ES_PROCESS_TAG.
		ESProgressPercent.set(esProgressPercent, (short) 2, true, sheetNum);

		// Sheets are handled in workbook order, and each gets a child report created under that
		// sheet's name.
		for (int sheetIndex = 0; sheetIndex < sheetNum; sheetIndex++) {
			//客户端导入所对应的sheet索引
			ESProgressPercent.set(esProgressPercent, (short) 2, false, sheetIndex);

			//sheet页导入
			HSSFSheet sheet = workbook.getSheetAt(sheetIndex);
			ECReport report = bookAdapter.getChildReportInstance(workbook.getSheetName(sheetIndex));
			// Page settings are applied before any cells are written. Cell processing does not
			// read them, but the report holds them from this point.
			applyReportSetting(report, sheet);

			// Cell values and styles are written before pictures. A picture whose anchor falls on
			// a cell therefore adds its element after that cell's own value was placed.
			traverseByRows(report, workbook, sheet, bookAdapter, importPictures, esProgressPercent);
			dealWithImage(sheet, report, bookAdapter, importPictures);
		}

		// Closes the input stream after the last sheet has been processed.
		in.close();
		return book;
	}

	/**
	 * sheet页设置导入
	 *
	 * @param report 对应的报表
	 * @param sheet  导入的sheet页
	 */
	private void applyReportSetting(ECReport report, HSSFSheet sheet) {
		// The report's existing settings objects are changed in place, not replaced, so the report
		// keeps everything not overwritten here.
		ReportSettingsProvider oldSettings = report.getReportSettings();
		PaperSettingProvider oldPaperSettings = oldSettings.getPaperSetting();

		HSSFPrintSetup printSetup = sheet.getPrintSetup();
		// excel数据导入
		oldSettings.setHeaderHeight(new INCH((float) printSetup.getHeaderMargin()));
		oldSettings.setFooterHeight(new INCH((float) printSetup.getFooterMargin()));
		// Landscape maps to orientation 1 and portrait to 0. Left-to-right page order maps to 1,
		// otherwise 0.
		oldPaperSettings.setOrientation(printSetup.getLandscape() ? 1 : 0);
		oldSettings.setPageOrder(printSetup.getLeftToRight() ? 1 : 0);
		applyMargin(oldPaperSettings, sheet);
	}

	/**
	 * Copies the sheet's four margins, which POI reports in inches, into the paper setting's own
	 * Margin object instead of building a new one.
	 */
	private void applyMargin(PaperSettingProvider oldPaperSettings, HSSFSheet sheet) {
		Margin printMargin = oldPaperSettings.getMargin();
		printMargin.setTop(new INCH((float) sheet.getMargin(HSSFSheet.TopMargin)));
		printMargin.setLeft(new INCH((float) sheet.getMargin(HSSFSheet.LeftMargin)));
		printMargin.setBottom(new INCH((float) sheet.getMargin(HSSFSheet.BottomMargin)));
		printMargin.setRight(new INCH((float) sheet.getMargin(HSSFSheet.RightMargin)));
	}

	/**
	 * 遍历每一行，读取其中的单元格，并装载到对应的报表里面
	 *
	 * @param report         对应excel导入生成WorkBook时对应sheet页的报表
	 * @param sheet          导入的excel sheet页
	 * @param progress       进度条对象
	 */
	private void traverseByRows(ECReport report, HSSFWorkbook workBook, HSSFSheet sheet, TemplateBookAdapter templBook,
								List<ExcelPicture> importPictures, Object progress) {
		// POI row indices are zero-based and inclusive, hence the <= loop. Progress totals maxRow
		// - beginRow: rows 0..9 give a total of 9 while current runs from 0 to 9.
		int maxRow = sheet.getLastRowNum();
		int beginRow = sheet.getFirstRowNum();

		if (progress != null) {
			((ESProgressPercent) progress).setTotalRow(maxRow - beginRow);
		}

		for (int row = beginRow; row <= maxRow; row++) {

			if (progress != null) {
				((ESProgressPercent) progress).setCurrentRow(row - beginRow);
			}

			// Rows never written in the sheet come back null and are skipped, so their height
			// stays at the report's default.
			HSSFRow hssfrow = sheet.getRow(row);
			if (hssfrow == null) {
				continue;
			}

			// row height from excel
			report.setRowHeight(row, new PT(hssfrow.getHeight() / CustomConfigManager.getInstance().getExcelAdjustHeight()));

			// Math.max keeps the start index non-negative when POI reports a negative first cell
			// index for the row.
			int cellStart = Math.max(0, hssfrow.getFirstCellNum());
			int cellEnd = hssfrow.getLastCellNum();
			for (int column = cellStart; column <= cellEnd; column++) {
				// column width from excel
				int width = sheet.getColumnWidth((short) column);
				// Widths are read for every visited column of every row, so the same column can be
				// set many times. Any width other than DEFAULT_EXCEL_CELL_WIDTH is divided by the
				// configured adjust factor and narrowed to short. Example: 2048 with factor 32
				// gives OLDPIX 64.
				if (width != DEFAULT_EXCEL_CELL_WIDTH) {
					report.setColumnWidth(column, new OLDPIX((short) (sheet.getColumnWidth((short) column) / CustomConfigManager.getInstance().getExcelAdjustWidth())));
				}

				// A missing cell is skipped only after its column width has been handled, so empty
				// columns inside a row still get Excel's width.
				HSSFCell cell = hssfrow.getCell((short) column);
				if (cell == null) {
					continue;
				}

				// Cells covered by a merged region but not at its top-left corner are skipped, so
				// only the anchor creates a spanning element.
				if (isHiddenMergedCell(sheet, column, row)) {
					continue;
				}

				// excel合并单元格
				int[] column_row = getMergetColumnRow(sheet, column, row);
				// Spans default to 1x1 because getMergetColumnRow returns an empty array when no
				// region covers the cell. Example: for region B2:D3, anchor B2 gets columnspan 3
				// and rowspan 2.
				int columnspan = 1;
				int rowspan = 1;
				if (column_row != null && column_row.length > 0) {
					columnspan = column_row[0];
					rowspan = column_row[1];
				}

				// excel单元格的值
				CellElement cEle = templBook.addNewCellElement(report, column, row, columnspan, rowspan, ExcelUtils.getHSSFCellValue(cell));

				// from excel
				int[] column_rowTo = getMergetColumnRowTo(sheet, column, row);
				// For a merge anchor, the bottom-right cell of the region supplies the bottom and
				// right borders. Region B2:D3 yields {3, 2}, which is column D and row index 2. If
				// that row or cell does not exist, the anchor's own cell is used instead.
				HSSFRow rowTo = sheet.getRow(column_rowTo[1]);
				HSSFCell cellTo = rowTo == null ? null : rowTo.getCell((short) column_rowTo[0]);
				Style style = createStyle(workBook, cell, cellTo == null ? cell : cellTo);
				cEle.setStyle(style);
			}
		}
	}

	/**
	 * 导入的excel图片与单元格处理
	 *
	 * @param sheet         导入的Sheet
	 * @param report       对应的报表
	 * @param pictures      所有图片
	 */
	private void dealWithImage(HSSFSheet sheet, ECReport report, TemplateBookAdapter templBook,
							   List<ExcelPicture> pictures) {
		// One IOException while reading any picture ends the loop for this sheet, and only its
		// message is logged at info level.
		try {
			for (int i = 0; i < pictures.size(); i++) {
				ExcelPicture picture = pictures.get(i);
				ColumnRow colRow = picture.getLeftTopColumnRow();
				// Only pictures that belong to this sheet and have a resolved top-left cell
				// (neither index -1) are placed.
				if (shouldSetImageToCellValue(sheet, report, picture, colRow)) {
					// The picture bytes are decoded into an image, which becomes the value of a
					// 1x1 element at the anchor's top-left column and row.
					BufferedImage image = BaseUtils.readImage(new ByteArrayInputStream(picture.getData()));
					templBook.addNewCellElement(report, colRow.column, colRow.row, 1, 1, image);
				}
			}
		} catch (IOException e) {
			FineLoggerFactory.getLogger().info(e.getMessage());
		}
	}

    /**
     * True only when the picture's sheet equals this sheet and the anchor cell exists with both
     * column and row different from -1.
     */
    private boolean shouldSetImageToCellValue(HSSFSheet sheet, ECReport report, ExcelPicture picture, ColumnRow colRow) {
        return ComparatorUtils.equals(sheet, picture.getSheet()) && colRow != null && colRow.column != -1 && colRow.row != -1;
    }

    /**
	 * 判断单元格是否是隐藏的合并单元格
	 *
	 * @param sheet SHEET
	 * @param col   列
	 * @param row   行
	 * @return true or false
	 */
	private boolean isHiddenMergedCell(HSSFSheet sheet, int col, int row) {
		// Scans merged regions in order and stops at the first one that contains the cell. A cell
		// inside no region is never hidden.
		int beginRegion = 0;
		boolean isHidden = false;
		while (beginRegion < sheet.getNumMergedRegions()) {
			Region rg = sheet.getMergedRegionAt(beginRegion);
			if (columnRowInRegion(rg, col, row)) {
				// Hidden means the cell differs from the region's top-left corner in column or
				// row. With region B2:D3, cell C2 is hidden and B2 is not. The non-short-circuit |
				// gives the same result here because both sides are plain comparisons.
				isHidden = rg.getColumnFrom() != col | rg.getRowFrom() != row;
				break;
			}
			beginRegion++;
		}
		return isHidden;
	}

    /**
     * Both bounds are inclusive on both axes, matching POI's Region, whose "to" indices name the
     * last covered column and row.
     */
    private boolean columnRowInRegion(Region rg, int col, int row) {
        return rg.getColumnFrom() <= col && rg.getColumnTo() >= col &&
                rg.getRowFrom() <= row && rg.getRowTo() >= row;
    }

    /**
	 * 获取合并单波样格横向和纵向跨度
	 *
	 * @param sheet SHEET
	 * @param col   列
	 * @param row   行
	 * @return 合并单元格的横向和纵向跨度
	 */
	private int[] getMergetColumnRow(HSSFSheet sheet, int col, int row) {
		// The first containing region wins, and spans count inclusively: columns 1..3 give 3. The
		// method returns an empty array rather than null, which traverseByRows checks through its
		// length.
		int beginRegion = 0;
		int mergeNum = sheet.getNumMergedRegions();
		while (beginRegion < mergeNum) {
			Region rg = sheet.getMergedRegionAt(beginRegion);

			if (columnRowInRegion(rg, col, row)) {
				int columnspan = rg.getColumnTo() - rg.getColumnFrom() + 1;
				int rowspan = rg.getRowTo() - rg.getRowFrom() + 1;

				return new int[] { columnspan, rowspan };

			}
			beginRegion++;
		}

		return new int[0];
	}

	/**
	 * 获取合并单元格横向和纵向结束下标
	 *
	 * @param sheet SHEET
	 * @param col   列
	 * @param row   行
	 * @return 结束下标
	 */
	private int[] getMergetColumnRowTo(HSSFSheet sheet, int col, int row) {
		// Returns the last column and row of the first containing region. Otherwise it returns the
		// cell's own coordinates, so the result is never null and always has two entries.
		int beginRegion = 0;
		while (beginRegion < sheet.getNumMergedRegions()) {
			Region rg = sheet.getMergedRegionAt(beginRegion);
			if (columnRowInRegion(rg, col, row)) {
				return new int[] { rg.getColumnTo(), rg.getRowTo() };
			}
			beginRegion++;
		}
		return new int[] { col, row };
	}

	/**
	 * 获取excel单元格样式
	 *
	 * @param workBook 对应excel workbook
	 * @param cell     对应的HSSFCell
	 * @param cellTo 合并单元格对应最后的一个单元格
	 * @return 单元格样式
	 */
	private Style createStyle(HSSFWorkbook workBook, HSSFCell cell, HSSFCell cellTo) {
        // cellTo must not be null: traverseByRows passes the cell itself when the merge end cell
        // is missing.
        if (cell == null) {
            return Style.DEFAULT_STYLE;
        }
        Style style = Style.DEFAULT_STYLE;
        HSSFCellStyle excelStyle = cell.getCellStyle();
        HSSFCellStyle excelStyleTo = cellTo.getCellStyle();
        // The number format is found by the style's format index in the workbook's format table.
        // Any failure during lookup or conversion leaves the style without a format and does not
        // stop the rest of the styling.
        short formatIndex = excelStyle.getDataFormat();
        try {
            String formatPattern = workBook.createDataFormat().getFormat(formatIndex);
            style = ExcelReportImporter.format(formatPattern, style);
        } catch (Exception ignore) {
            // ignore
        }

        // Each derive call returns a new Style, so the steps chain in a fixed order: format, font,
        // fill, alignment, wrap, rotation, borders.
        FRFont font = createFontStyle(workBook, excelStyle);
        style = style.deriveFRFont(font);

        // 单元格的底纹颜色
        Color backgroundColor = createColor(workBook, excelStyle.getFillForegroundColor());
        // Fill comes from the fill foreground colour, which is what a solid fill shows. An
        // automatic or unknown palette index gives null, and the background is left unchanged.
        if (backgroundColor != null) {
            style = style.deriveBackground(ColorBackground.getInstance(backgroundColor));
        }

        // After alignment, wrap text maps to text style 0 and no-wrap to 1 on the following line.
        style = ExcelReportImporter.applyAlignStyle(excelStyle.getAlignment(), excelStyle.getVerticalAlignment(), style);
        // 自动换行
        style = style.deriveTextStyle(excelStyle.getWrapText() ? 0 : 1);
        // 旋转处理
        style = createRotationStyle(excelStyle, style);

        // 设置边框
        return createBorderStyle(style, workBook, excelStyle, excelStyleTo);
    }

	/**
	 * A rotation equal to VERTICALROTATION becomes vertical text with rotation 0 and text
	 * direction 0. Any other value, positive or negative, is passed on as the rotation unchanged,
	 * so 45 stays 45.
	 */
	private Style createRotationStyle(HSSFCellStyle excelStyle, Style style) {
		//获取旋转的角度
		short rotationAngle = excelStyle.getRotation();
		//将转置的角度转变成style对应的旋转角度
		if (rotationAngle == VERTICALROTATION) {
			return style.deriveVerticalText(1).deriveRotation(0).deriveTextDirection(0);
		} else {
			return style.deriveRotation(rotationAngle);
		}
	}

    /**
     * 生成单元格字体
     *
     * @param workBook          excel workbook
     * @param cellStylesheet    单元格对应stylesheet
     * @return                  对应字体
     */
    private FRFont createFontStyle(HSSFWorkbook workBook, HSSFCellStyle cellStylesheet) {
        // Font attributes come from the workbook font table entry that the cell style points at.
        // POI gives the size in whole points, so a 10.5-point font (210 twentieths) becomes 10.
        HSSFFont hssFont = workBook.getFontAt(cellStylesheet.getFontIndex());

        // 字体名称
        String fontName = hssFont.getFontName();

        // 字体类型，在FineReport中是指常规、斜体、加粗
        int fontstyle = createFontType(hssFont);

        // 字体大小
        int fontsize = hssFont.getFontHeightInPoints();

        // 字体大小, 字体型号与字号
        FRFont font = FRFont.getInstance(fontName, fontstyle, fontsize);
        // The locale-based fallback is applied before colour, strikeout and underline, so those
        // are applied to whichever font is returned.
        font = createCanotDisplayFont(font, fontstyle, fontsize);

        // 字体前景色
        Color color = createColor(workBook, hssFont.getColor());
        // A null colour (automatic or unknown index) leaves the font's own default foreground
        // colour.
        if (color != null) {
            font = font.applyForeground(color);
        }

        // Strikethrough is only ever switched on; a font without strikeout keeps the FRFont
        // default.
        if (hssFont.getStrikeout()) {
            font = font.applyStrikethrough(true);
        }

        // 设置字体下划线风格
        font = applyUnderLineStyle(hssFont, font);
        return font;
    }

	/**
	 * Bold adds 1 and italic adds 2, so bold italic gives 3, the same values as java.awt.Font
	 * BOLD, ITALIC and BOLD|ITALIC.
	 */
	private int createFontType(HSSFFont hssFont) {

		int fontstyle = 0;

		// 是否加粗字体
		if (hssFont.getBoldweight() == HSSFFont.BOLDWEIGHT_BOLD) {
			fontstyle += 1;
		}

		// 是否使用斜体
		if (hssFont.getItalic()) {
			fontstyle += 2;
		}

		return fontstyle;
	}

    /**
     * 某些字体无法显示出来，替换字体
     *
     * @param font          字体
     * @param fontstyle     字体格式
     * @param fontsize      字体大小
     * @return              如果该字体存在，返回,如果不存在，则返回字体替代“宋体”
     */
    private FRFont createCanotDisplayFont(FRFont font, int fontstyle, int fontsize) {
        // Applies only when the current locale is exactly Locale.CHINA. If the imported font
        // cannot render the first character of the localized Song typeface name, that typeface
        // replaces it at the same style and size. In every other locale the font is returned
        // unchanged.
        if (ComparatorUtils.equals(GeneralContext.getLocale(), Locale.CHINA)) {
            String chineseFont = Inter.getLocText("Fine-Engine_Base_Song_TypeFace");
            if (!font.canDisplay(chineseFont.charAt(0))) {
                return FRFont.getInstance(chineseFont, fontstyle, fontsize);
            }
        }

        return font;
    }

	/**
	 * None maps to underline 0. Single and single-accounting map to 1. Double and
	 * double-accounting map to 6. Any other underline code returns the font unchanged.
	 */
	private FRFont applyUnderLineStyle(HSSFFont hssFont, FRFont font) {
		if (hssFont.getUnderline() == HSSFFont.U_NONE) {
			return font.applyUnderline(0);
		} else if (hssFont.getUnderline() == HSSFFont.U_SINGLE
				|| hssFont.getUnderline() == HSSFFont.U_SINGLE_ACCOUNTING) {
			return font.applyUnderline(1);
		} else if (hssFont.getUnderline() == HSSFFont.U_DOUBLE
				|| hssFont.getUnderline() == HSSFFont.U_DOUBLE_ACCOUNTING) {
			return font.applyUnderline(6);

		} else {
			return font;

		}
	}

    /**
     * 设置边框(边框粗细和边框颜色)
     *
     * @param style             单元格样式
     * @param hssfworkbook      excel
     * @param excelStyle        单元格对应extyle
     * @param excelStyleTo      合并单元格最后一个对应的style
     * @return                  生成的单元格样式
     */
    private Style createBorderStyle(Style style, HSSFWorkbook hssfworkbook, HSSFCellStyle excelStyle, HSSFCellStyle excelStyleTo) {
        // Top and left borders come from the anchor's style, while bottom and right come from the
        // merge end cell's style. This gives a merged region the outer borders drawn at its
        // corners. A null colour falls back to the style's current border colour for that side.
        Color top = createColor(hssfworkbook, excelStyle.getTopBorderColor());
        createColor(hssfworkbook, excelStyle.getLeftBorderColor());
        Color bottom = createColor(hssfworkbook, excelStyleTo.getBottomBorderColor());
        Color right = createColor(hssfworkbook, excelStyleTo.getRightBorderColor());

        // 没取到颜色时用默认值填充
        top = top == null ? style.getBorderTopColor() : top;
        bottom = bottom == null ? style.getBorderBottomColor() : bottom;
        Color left = bottom == null ? style.getBorderLeftColor() : bottom;
        right = right == null ? style.getBorderRightColor() : right;

        // Line styles pass through getBorderStyle, so any Excel border code outside 1..13 becomes
        // no border, whatever colour was resolved.
        return style.deriveBorder(ExcelReportImporter.getBorderStyle(excelStyle.getBorderTop()), top, ExcelReportImporter.getBorderStyle(excelStyleTo.getBorderBottom()), bottom,
                ExcelReportImporter.getBorderStyle(excelStyle.getBorderLeft()), left, ExcelReportImporter.getBorderStyle(excelStyleTo.getBorderRight()), right);
    }

	/**
	 * excel 文件里面的样式对齐相元报表的对齐方式
	 *
	 * @param horizontalAlignment 水平方向的对齐方式
	 * @param verticalAlignment   垂直方向的对齐方式
	 * @param style               对应excel里对齐方式的样式
	 * @return 对应excel里对齐方式的样式
	 */
	public static Style applyAlignStyle(short horizontalAlignment, short verticalAlignment, Style style) {
		// Only CENTER and RIGHT are mapped explicitly. General, left, fill, justify and every
		// other horizontal code become LEFT. Vertically, only TOP and BOTTOM are explicit, so
		// center, justify and anything else become CENTER.
		final Style hStyle;

		switch (horizontalAlignment) {
			case HSSFCellStyle.ALIGN_CENTER:
				hStyle = style.deriveHorizontalAlignment(SwingConstants.CENTER);
				break;
			case HSSFCellStyle.ALIGN_RIGHT:
				hStyle = style.deriveHorizontalAlignment(SwingConstants.RIGHT);
				break;
			default:
				hStyle = style.deriveHorizontalAlignment(SwingConstants.LEFT);
		}

		final Style vStyle;
		switch (verticalAlignment) {
			case HSSFCellStyle.VERTICAL_TOP:
				vStyle = hStyle.deriveVerticalAlignment(SwingConstants.TOP);
				break;
			case HSSFCellStyle.VERTICAL_BOTTOM:
				vStyle = hStyle.deriveVerticalAlignment(SwingConstants.BOTTOM);
				break;
			default:
				vStyle = hStyle.deriveVerticalAlignment(SwingConstants.CENTER);
		}
		return vStyle;
	}

	/**
	 * 把Excel格式pattern转换成FineReport格式pattern，并且创造出style_format
	 *
	 * @param formatPattern excel的格式
	 * @param style         单元格对应的样式
	 * @return 包含了excel的格式的对应的format样式
	 */
	public static Style format(String formatPattern, Style style) {
		// Turns an Excel number-format string into a DecimalFormat-based format on the style. A
		// null pattern leaves the style untouched. If DecimalFormat rejects the cleaned pattern,
		// the error is logged and the original style is returned, so the cell loses only its
		// format.
		try {
			if (formatPattern == null) {
				return style;
			}

			String pattern = formatPattern;
			Format format;

			// "@" is Excel's text format, which becomes TextFormat. "General" in any letter case
			// passes a null format to deriveFormat.
			if (ComparatorUtils.equals(pattern, "@")) {
				format = TextFormat.getInstance();
			} else if (ComparatorUtils.equals(pattern.toUpperCase(), "GENERAL")) {
				format = null;
			} else {
				// Strips Excel padding and accounting markers. Example: "_(* #,##0.00_);_(*
				// (#,##0.00);..." is cut at "_);" to "_(* #,##0.00", then loses "_(*", then
				// collapses to "#,##0.00" below.
				pattern = pattern.trim();
				if (pattern.endsWith("_")) {
					pattern = pattern.substring(0, pattern.length() - 1);
				} else {
					// Everything from the first "_);" onward is dropped, which discards the
					// negative, zero and text sections of a multi-section accounting pattern.
					int pos = pattern.indexOf("_);");
					if (pos != -1) {
						pattern = pattern.substring(0, pos);
					}
					if (pattern.startsWith("_(*")) {
						pattern = pattern.substring(3);
					}
				}
				// Any pattern containing "#,##0_" collapses to "#,##0", and any containing
				// "#,##0.00" collapses to "#,##0.00". The second check runs last, so it wins when
				// both match.
				if (pattern.indexOf("#,##0_") != -1) {
					pattern = "#,##0";
				}
				if (pattern.indexOf("#,##0.00") != -1) {
					pattern = "#,##0.00";
				}

				// Only the first '+' is removed: "+0.0" becomes "0.0", and "+0+" becomes "0+".
				int plusIndex = pattern.indexOf("+");
				if (plusIndex != -1) {
					pattern = pattern.substring(0, plusIndex) + pattern.substring(plusIndex + 1);
				}

				// applyPattern throws IllegalArgumentException for patterns DecimalFormat cannot
				// parse, which the catch below turns into an unformatted style.
				DecimalFormat df = new DecimalFormat();
				df.applyPattern(pattern);
				format = new CoreDecimalFormat(df, pattern);
			}
			return style.deriveFormat(format);
		} catch (Exception e) {
			// java不支持该format时，返回没该format的style即可
			FineLoggerFactory.getLogger().error("Excel format pattern not supported by java");
			return style;
		}
	}

	/**
	 * excel 中标准颜色与字体颜色获取
	 *
	 * @param hssfworkbook excel workbook
	 * @param color_index  color value
	 * @return 颜色
	 */
	private Color createColor(HSSFWorkbook hssfworkbook, short color_index) {
		//获取对应的颜色
		HSSFColor hssfcolor = hssfworkbook.getCustomPalette().getColor(color_index);
		// Colours are resolved through the workbook's custom palette. An index with no palette
		// entry, or the automatic colour, yields null so that callers keep their defaults.
		if (hssfcolor == null) {
			return null;
		}
		//自动类型
		if (hssfcolor instanceof HSSFColor.AUTOMATIC) {
			return null;
		}
		//获取相应的三基色
		short[] nc = hssfcolor.getTriplet();
		// The triplet holds red, green and blue components, each in 0..255, which is the range
		// java.awt.Color(int, int, int) accepts.
		return new Color(nc[0], nc[1], nc[2]);
	}

	/**
	 * excel 单元格框线风格
	 *
	 * @param border_style excel框线风格
	 * @return 对就的工程风格
	 */
	public static int getBorderStyle(short border_style) {
		// Identity mapping for border codes 1..13. Zero, negative and larger codes all become 0
		// (no border): 5 stays 5, while 14 and -1 both give 0.
		int style;
		// 1到13的框线风格编号直接对应，其余为无框线
		switch (border_style) {
			case 1:
				style = 1;
				break;
			case 2:
				style = 2;
				break;
			case 3:
				style = 3;
				break;
			case 4:
				style = 4;
				break;
			case 5:
				style = 5;
				break;
			case 6:
				style = 6;
				break;
			case 7:
				style = 7;
				break;
			case 8:
				style = 8;
				break;
			case 9:
				style = 9;
				break;
			case 10:
				style = 10;
				break;
			case 11:
				style = 11;
				break;
			case 12:
				style = 12;
				break;
			case 13:
				style = 13;
				break;
			default:
				style = 0;
				break;
		}
		return style;
	}

	/**
	 * 只导入控件的方式导入excel
	 */
    public void importExcel2Book(WriteWorkBook workbook, FineBook excelBook, TemplateWorkBook templateWorkbook, Map<String, Object> progressMap) throws WriteExcelImportException, Exception {
        // Always imports in widget-only mode, so only target cells that carry a widget receive
        // values.
        importExcel2Book(workbook, excelBook, templateWorkbook, progressMap, true);
    }

	public void importExcel2Book(ReportSessionIDInfor sessionID, FineBook excelBook, TemplateWorkBook templateWorkbook,
											 Map<String, Object> progressMap, boolean importWidgetOnly) throws WriteExcelImportException, Exception {
		// The target is the write workbook currently shown for the session, cast to WriteWorkBook
		// before delegating.
		WriteWorkBook workbook = (WriteWorkBook) sessionID.getWorkBook2Show();
		importExcel2Book(workbook, excelBook, templateWorkbook, progressMap, importWidgetOnly);
	}

	/**
	 * 引擎将Excel导入WriteWorkBook文件
	 *
	 * @param workbook          导入目标WriteWorkBook对象
	 * @param excelBook         直接导入excel生成的FineBook对象
	 * @param templateWorkbook  模版FineBook对象
	 * @param progressMap 进度条参数
	 * @throws Exception importExcelLog异常
	 */
	@Focus(id = "com.fr.import.excel", text = "FR-Engine_Excel-Import", source = Original.EMBED)
	public void importExcel2Book(WriteWorkBook workbook, FineBook excelBook, TemplateWorkBook templateWorkbook,
								 Map<String, Object> progressMap, boolean importWidgetOnly) throws Exception {
		// Start time for the duration logged at the end of the import.
		long beginTime = System.currentTimeMillis();
		// Every table data entry of the write workbook is stored into the source book under the
		// same name. These entries are put into the source book before any sheet is processed.
		putTabledata(workbook, templateWorkbook);
		ESProgressPercent esProgressPercent = (ESProgressPercent) progressMap.get(ESProgressPercent.ES_PROCESS_TAG);
		if (templateWorkbook == null || workbook == null) {
			return;
		}
		// Only report indices present in both books are processed: 3 source reports and 2 write
		// reports give 2 sheets.
		int reportCount = Math.min(templateWorkbook.getReportCount(), workbook.getReportCount());
		// One slot per sheet holds the cells that have a present. A slot stays null when the sheet
		// is skipped or claimed by the comment processor, and recalculateAfterImport skips null
		// slots.
		List[] all_pres_cells = new List[reportCount];

		if (esProgressPercent != null) {
			esProgressPercent.setTotalSubmitter(reportCount);
		}

		for (int sheetNum = 0; sheetNum < reportCount; sheetNum++) {
			FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_Start") + (sheetNum + 1));

			if (esProgressPercent != null) {
				esProgressPercent.setCurrentSubmitter(sheetNum);
			}
			ECReport cptReport = (ECReport) templateWorkbook.getReport(sheetNum);
			WriteECReport cptTargetReport = workbook.getWriteReport(sheetNum);
			// A missing report on either side skips only that index, leaving its slot null.
			if (cptReport == null || cptTargetReport == null) {
				continue;
			}

			importExcel2BookBySheet(cptReport, cptTargetReport, all_pres_cells, sheetNum, importWidgetOnly,
					excelBook);
		}

		// Recalculation runs once after every sheet has been filled, so a formula can see values
		// imported into later sheets. The Excel-derived book serves as the table data source when
		// presents are evaluated.
		recalculateAfterImport(workbook, reportCount, progressMap, all_pres_cells, excelBook);
		modifySizeAfterImport(workbook);
		long endTime = System.currentTimeMillis();
		long time = endTime - beginTime;

		FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_import_cost") + time);
	}

	/**
	 * 将workbook中的数据集放入templateWorkbook
	 *
	 * @param workbook         WriteWorkBook对象
	 * @param templateWorkbook TemplateWorkBook对象
	 */
	private static void putTabledata(WriteWorkBook workbook, TemplateWorkBook templateWorkbook) {

		// Copies every table data entry by name. An entry with the same name already in the source
		// book is overwritten through putTableData.
		Iterator<String> it = workbook.getTableDataNameIterator();
		while (it.hasNext()) {
			String tableDataName = it.next();
			templateWorkbook.putTableData(tableDataName, workbook.getTableData(tableDataName));
		}
	}

	/**
	 * excel数据导入需要导入的excel sheet页
	 *
	 * @param cptReport         导入数据来源的sheet页
	 * @param cptTargetReport   尚未添加数据的WriteWorkBook的sheet页
	 * @param all_pres_cells    导入对应sheet页二维数组
	 * @param sheetNum          导入的sheet页对应的下标
	 * @param importWidgetOnly  是否只导入控件
	 * @param excelBook         导入的excel book
	 * @throws Exception        导入异常
	 */
	private void importExcel2BookBySheet(ECReport cptReport, WriteECReport cptTargetReport, List<WriteCellElement>[] all_pres_cells,
										 int sheetNum, boolean importWidgetOnly, FineBook excelBook) throws Exception {

		// An optional processor registered under this key can take over the sheet. When it returns
		// true, nothing else is done for the sheet and its pres_cells slot stays null.
		CommentExcelProcessor commentProcessor = (CommentExcelProcessor) ExtraReportClassManager.getInstance().getSingle("CommentExcelProcessor");
		if (commentProcessor != null) {
			if (commentProcessor.importExcelMatchComment(cptReport, cptTargetReport, excelBook)) {
				return;
			}
		}
		List<WriteCellElement> pres_cells = new ArrayList<WriteCellElement>();

		// When row and column counts match exactly, values are copied cell by cell at the same
		// coordinates, and the uncertain-region matching is skipped.
		if (isByLocation(cptReport, cptTargetReport)) {
			FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_By_Location"));
			doImportByLocation(cptTargetReport, cptReport, importWidgetOnly, pres_cells);
			// all_pres_cells用于全部导入完成时对公式进行计算.
			all_pres_cells[sheetNum] = pres_cells;
			return;
		}

		// The target report supplies its uncertain expanding cells. ucList is a mutable copy that
		// determineUnCertainList and importDoubleDir may prune, rebuild or extend.
		ExcelImportUncertainRect uncertain = cptTargetReport.findUnCertainWriteExpandRect();
		CellElement[] cellEles = uncertain.getUncertainRect();
        // 不定域
        List<CellElement> ucList = new ArrayList<CellElement>(Arrays.asList(cellEles));
		determineUnCertainList(cptTargetReport, ucList);
		//双方向设置的不确定域
		if (CustomConfigManager.getInstance().isImportDoubleDir()) {
			importDoubleDir(uncertain, ucList, cptTargetReport);
		}

		List<CellElement> ucWidgetList = new ArrayList<CellElement>();
		// Note the axes: the returned Point's x holds the last row and y holds the last column.
		// The same pass collects ucWidgetList, in ucList order, which later indexes the title and
		// position arrays.
		Point colRow = getLastColRow(ucList, ucWidgetList, importWidgetOnly);
		int lastRow = colRow.x;
		int lastCol = colRow.y;

		FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_Uc_List") + ucWidgetList);

		//根据不确定域的数据，开始导入excel的数据
		doImportByUnCertain(cptTargetReport, cptReport, importWidgetOnly, lastRow,
				lastCol, ucList, ucWidgetList, pres_cells, sheetNum);

		// Recorded only after the per-cell import, so recalculateAfterImport can compute display
		// values for every cell that received a value and has a present.
		all_pres_cells[sheetNum] = pres_cells;
	}

	/**
	 * 通过双方向设置的不确定域，在保证行对齐的原则下的处理
	 *
	 * @param uncertain         定位不确定域
	 * @param ucList            不确定list
	 * @param cptTargetReport   已经导入了数据的WriteWorkBook对象
	 */
	private static void importDoubleDir(ExcelImportUncertainRect uncertain, List<CellElement> ucList, WriteECReport cptTargetReport) {
		// Drops cells that appear in both lists from ucList, filters the opposite list the same
		// way, then requires ucList's first cell to share a row or a column with every opposite
		// cell. Example: first cell at column 2, row 5 with opposite cells at (2,8) and (4,5)
		// passes. An opposite cell at (3,7) fails, and nothing is appended.
		CellElement[] oppoEles = uncertain.getOppoUncertainRect();
		List<CellElement> oppUcList = new ArrayList<CellElement>(Arrays.asList(oppoEles));
		int oppoSize = oppUcList.size();
		//去除两个域中重复的格子
		for (int i = 0; i < oppoSize; i++) {
			CellElement oneOppo = oppUcList.get(i);
			// contains and remove rely on CellElement.equals. Only the first equal occurrence is
			// removed for each opposite cell.
			if (ucList.contains(oneOppo)) {
				ucList.remove(oneOppo);
			}
		}
		determineUnCertainList(cptTargetReport, oppUcList);
		//添加额外的双方向时检查方向与行列号
		boolean isValid = true;
		for (int i = 0; i < ucList.size(); i++) {
			for (int j = 0; j < oppoSize; j++) {
				isValid = validSameColumnRow(isValid, ucList.get(i), oppUcList.get(j));

			}
			//只校验第一个单元格
			if (i == 0) {
				break;
			}
		}
		if (!isValid) {
			return;
		}
		// Opposite cells go after the original ones, so importing still tries the
		// original-direction cells first.
		int oppSize = oppUcList.size();
		for (int i = 0; i < oppSize; i++) {
			ucList.add(oppUcList.get(i));
		}
	}

	/**
	 * Once isValid is false it stays false. Otherwise the pair must share a row or share a column.
	 */
	private static boolean validSameColumnRow(boolean isValid, CellElement cellEle, CellElement oppoEle) {
		return isValid && (cellEle.getRow() == oppoEle.getRow()
				|| cellEle.getColumn() == oppoEle.getColumn());
	}

	/**
	 * 返回导入不确定域的行列号
	 *
	 * @param ucList     需要导入不确定域
	 * @param list       需要导入的单元格
	 * @param             importWidgetOnly
	 * @return            最后的行号和列号
	 */
	private static Point getLastColRow(List<CellElement> ucList, List<CellElement> list, boolean
			importWidgetOnly) {
		// Finds the bottom-right extent including spans: a cell at row 4 with rowspan 2 gives last
		// row 5. An empty or null list yields (-1, -1), and the widget list is then left empty.
		int lastRow = -1, lastCol = -1;
		if (ucList != null && !ucList.isEmpty()) {
			for (int i = 0, isize = ucList.size(); i < isize; i++) {
				CellElement ele = ucList.get(i);
				addToWidgetList(importWidgetOnly, ele, list);
				int r = ele.getRow() + ele.getRowSpan() - 1;
				int c = ele.getColumn() + ele.getColumnSpan() - 1;
				lastRow = Math.max(r, lastRow);
				lastCol = Math.max(c, lastCol);
			}
		}
		return new Point(lastRow, lastCol);
	}

	/**
	 * Without widget-only mode every uncertain cell is kept. In widget-only mode each cell is cast
	 * to WidgetAttrElem, so every element in the list must implement it.
	 */
	private static void addToWidgetList(boolean importWidgetOnly, CellElement ele, List<CellElement> list) {
		if (!importWidgetOnly) {
			list.add(ele);
		} else {
			// Cells without a widget are dropped here, which also shortens ucPro and the title
			// list built later from this list.
			if (((WidgetAttrElem) ele).getWidget() != null) {
				list.add(ele);
			}
		}
	}

	/**
	 * 获取判断是按照行列下标来定位
	 *
	 * @param cptReport       工程格式的
	 * @param cptTargetReport 直接导入生成的
	 * @return 行列数都相同时按位置导入
	 */
    protected boolean isByLocation(ECReport cptReport, WriteECReport cptTargetReport) {
        // Compares only the row and column counts. Two reports of equal size with different
        // layouts still take the positional path.
        return cptReport.getRowCount() == cptTargetReport.getRowCount()
                && cptReport.getColumnCount() == cptTargetReport.getColumnCount();
    }

	/**
	 * 全部为横向或者纵向要筛除穿插的情况，保证一个广度方向
	 *
	 * @param nuList         不确定list
	 * @param newBoxUcList   复制出的不确定list
	 * @return               是否全部为同一方向
	 */
	private static boolean isAllVerticalOrHorizontal(List<CellElement> nuList, List<CellElement> newBoxUcList) {
		// True when no cell expands horizontally, or no cell expands vertically. Directions other
		// than 0 and 1 count for neither side. As a side effect, every element is copied into
		// newBoxUcList, which the caller uses when the answer is false. An empty or null list
		// returns true without copying.
		if (nuList == null || nuList.isEmpty()) {
			return true;
		}
		boolean verti = true, hori = true;
		int ucSize = nuList.size();
		for (int i = 0; i < ucSize; i++) {
			CellElement ele = nuList.get(i);
			newBoxUcList.add(ele);
			CellExpandAttr ea = ele.getCellExpandAttr();
			int direction = ea.getDirection();
			switch (direction) {
				// 纵向扩展
				case 0:
					hori = false;
					break;
				// 横向扩展
				case 1:
					verti = false;
					break;
				default:
					break;
			}
		}

		// A mixed list, with at least one vertical and one horizontal cell, is the only case that
		// returns false.
		return verti || hori;
	}

	/**
	 * 筛选不确定域的单元格列表
	 *
	 * @param cptWriteReport 填报报表
	 * @param uncertainList   不确定区域
	 */
	private static void determineUnCertainList(WriteECReport cptWriteReport, List<CellElement> uncertainList) {
		// Leaves a single-direction list untouched. A mixed list is cleared and rebuilt. The first
		// cell whose combined expand size exceeds 1 contributes, for each later same-direction
		// child cell, a run of that many cells along the child's row. The scan ends after the
		// first cell that added anything.
		List<CellElement> uncertainListTemp = new ArrayList<CellElement>();
		//选出全是纵向或者横向的单元格
		if (isAllVerticalOrHorizontal(uncertainList, uncertainListTemp)) {
			return;
		}
		boolean importDoubleDir = CustomConfigManager.getInstance().isImportDoubleDir();
		// The original list is emptied here, so cells not re-added below drop out of the uncertain
		// region.
		uncertainList.clear();
		int size = uncertainListTemp.size();
		for (int i = 0; i < size; i++) {
			CellElement cellEleTemp = uncertainListTemp.get(i);
			CellExpandAttr ea = cellEleTemp.getCellExpandAttr();
			boolean isVer = ea.getDirection() == 0;
			boolean isHori = ea.getDirection() == 1;

			int column = cellEleTemp.getColumn();
			int row = cellEleTemp.getRow();
			// The box size is multiplied along the cell's left-parent chain because isHoriActual
			// is passed as true. Example: own size 3 and a left parent of size 2 give 6.
			int boxExpandSize = getExpandSize(cptWriteReport, row, column, isVer, ea, true);
			if (boxExpandSize > 1) {
				//获取自己的ColumnRow
				ColumnRow cr = ColumnRow.valueOf(column, row);
				//已添加的偏移量
				int offsize = 0;
				int actualExpandSize = boxExpandSize;
				int size1 = uncertainListTemp.size();
				//去重Set
				Set<CellElement> result = new HashSet<CellElement>();
				// result skips an element that occurs twice in the copied list, so each later cell
				// is checked once per outer cell.
				for (int j = i + 1; j < size1; j++) {
					CellElement te = uncertainListTemp.get(j);
					if (result.contains(te)) {
						continue;
					}
					result.add(te);
					CellExpandAttr eaTe = te.getCellExpandAttr();
					boolean isVerTe = eaTe.getDirection() == 0;
					boolean isHoriTe = eaTe.getDirection() == 1;

					// A horizontal child qualifies when its up parent is the current cell, and a
					// vertical child qualifies when its left parent is. Both checks run, but a
					// cell has only one direction, so at most one can match.
					if (determineUnCertainHorizon(isHori, isHoriTe, eaTe, cr)) {
						offsize = addExpandSons(offsize, actualExpandSize, te, uncertainList, cptWriteReport);
					}
					if (determineUnCertainVertical(isVer, isVerTe, eaTe, cr)) {
						offsize = addExpandSons(offsize, actualExpandSize, te, uncertainList, cptWriteReport);
					}
					if (!importDoubleDir) {
						return;
					}
				}
				// A positive offsize means at least one child added cells, so the outer scan stops
				// and the rebuilt list is final.
				if (offsize > 0) {
					// 若加进了数组则后续不需要判断
					break;
				}
			}
		}
	}

	/**
	 * Adds boxExpandSize cells at te's row, in columns te.column + offsize, +1, and so on, then
	 * returns offsize grown by size - 1. Example: offsize 0 and size 3 add columns c, c+1, c+2 and
	 * return 2. The next child then starts two columns further right.
	 */
	private static int addExpandSons(int offsize, int boxExpandSize, CellElement te,
									 List<CellElement> uncertainList, WriteECReport cptWriteReport) {
		for (int k = 0; k < boxExpandSize; k++) {
			uncertainList.add(cptWriteReport.getCellElement(te.getColumn() + k + offsize, te.getRow()));
		}
		return offsize + (boxExpandSize - 1);
	}

	/**
	 * Multiplies the cell's box size by the box size of every ancestor, following left parents
	 * when isHoriActual is true and up parents otherwise. The walk ends at the first null parent,
	 * and every parent coordinate must hold a cell element.
	 */
	private static int getExpandSize(WriteECReport cptWriteReport, int row, int column, boolean isHori, CellExpandAttr ea, boolean isHoriActual) {
		int boxExpandSize = cptWriteReport.getBoxExpandSize(column, row, isHori);
		CellExpandAttr tempEa = ea;
		ColumnRow tempCrParent;
		while ((tempCrParent = getExpandDirParent(isHoriActual, tempEa)) != null) {
			int tempColumnParent = tempCrParent.column;
			int tempRowParent = tempCrParent.row;
			CellElement parentCellEle = cptWriteReport.getCellElement(tempColumnParent, tempRowParent);
			tempEa = parentCellEle.getCellExpandAttr();
			boxExpandSize = boxExpandSize * cptWriteReport.getBoxExpandSize(tempColumnParent, tempRowParent, isHori);
		}
		return boxExpandSize;
	}

    /**
     * Overridable hook; by default it is exactly the write report's box size for that cell and
     * direction.
     */
    protected int getCellExpandSize(WriteECReport cptWriteReport, int tempColumnParent, int tempRowParent, boolean isHori) {
        return cptWriteReport.getBoxExpandSize(tempColumnParent, tempRowParent, isHori);
    }

    /**
     * Selects the parent axis: the left parent for true, the up parent for false.
     */
    private static ColumnRow getExpandDirParent(boolean isHoriActual, CellExpandAttr ea) {
        return isHoriActual ? ea.getLeftParentColumnRow() : ea.getUpParentColumnRow();
    }

    /**
     * Vertical pairing requires both cells to expand vertically and the candidate's left parent to
     * be the given cell.
     */
    private static boolean determineUnCertainVertical(boolean isVer, boolean isVerTe, CellExpandAttr eaTe, ColumnRow cr) {
        return isVer && isVerTe && ComparatorUtils.equals(eaTe.getLeftParentColumnRow(), cr);
    }

    /**
     * Horizontal pairing requires both cells to expand horizontally and the candidate's up parent
     * to be the given cell.
     */
    private static boolean determineUnCertainHorizon(boolean isHori, boolean isHoriTe, CellExpandAttr eaTe, ColumnRow cr) {
        return isHori && isHoriTe && ComparatorUtils.equals(eaTe.getUpParentColumnRow(), cr);
    }

    /**
     *  根据不确定域的数据，开始导入excel的数据
     *
     * @param cptTargetReport 导入目标报表
     * @param cptReport       导入数据来源报表
     * @param importWidgetOnly 是否只导入控件
     * @param lastRow          不确定域最后一行
     * @param lastColumn       不确定域最后一列
     * @param ucList           不确定域对应list
     * @param ucWidgetList     不确定域单元格list
     * @param pres_cells       从excel导入后的单元格的list
     * @throws Exception       导入异常
     */
    private void doImportByUnCertain(WriteECReport cptTargetReport, ECReport cptReport,
                                            boolean importWidgetOnly, int lastRow, int lastColumn,
                                            List<CellElement> ucList, List<CellElement> ucWidgetList,
                                            List<WriteCellElement> pres_cells, int reportNumb) throws Exception {

        // Tries uncertain cells in list order until one is handled, logging each failure with its
        // coordinates. The first success ends the loop, so at most one cell drives the import for
        // the sheet.
        boolean needDeal = false;

        int ucSize = ucList == null ? 0 : ucList.size();
        for (int index = 0;index < ucSize; index++) {
            CellElement cellEle = ucList.get(index);
            needDeal = importDependsDir(cellEle, cptTargetReport, cptReport,
                    importWidgetOnly, lastRow, lastColumn, ucList, ucWidgetList, pres_cells, reportNumb);
            if (!needDeal) {
                ColumnRow cr = ColumnRow.valueOf(cellEle.getColumn(), cellEle.getRow());
                FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_Uc_Failed") + cr);
            } else {
                break;
            }

        }

        // Reached when ucList is empty or every cell failed. The sheet is then copied by
        // coordinates, just as when the sizes match.
        if (!needDeal) {
			FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_Uc_To_Location"));
            doImportByLocation(cptTargetReport, cptReport, importWidgetOnly, pres_cells);
        }
    }

    //return true：已处理，false：未处理
    private boolean importDependsDir(CellElement cellEle, WriteECReport cptTargetReport, ECReport cptReport,
                                            boolean importWidgetOnly, int lastRow, int lastColumn,
                                            List<CellElement> ucList, List<CellElement> ucWidgetList,
                                            List<WriteCellElement> pres_cells, int reportNumb) throws Exception {
        // A cell without expand attributes cannot be handled. Direction 1 is treated as
        // horizontal, and every other direction, including unset values, as vertical.
        boolean needDeal;
        CellExpandAttr ea = cellEle.getCellExpandAttr();
        if (ea == null) {
            return false;
        }

        // 非横向扩展的都按纵向处理
        boolean isVer = ea.getDirection() != 1;
        // The search range runs from the cell's own row (or column) up to the source report's row
        // (or column) count. lastRow or lastColumn marks the region's end on that axis.
        if (isVer) {
            int start = cellEle.getRow();
            int end = cptReport.getRowCount();
            needDeal = dealWithUCImport(cptTargetReport, cptReport, cellEle, start, importWidgetOnly, ucWidgetList,
                    pres_cells, lastRow, end, isVer, reportNumb, ucList);
        } else {
			FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_Horizon"));
            int start = cellEle.getColumn();
            int end = cptReport.getColumnCount();
            needDeal = dealWithUCImport(cptTargetReport, cptReport, cellEle, start, importWidgetOnly, ucWidgetList,
                    pres_cells, lastColumn, end, isVer, reportNumb, ucList);
        }
        return needDeal;
    }

	/**
	 * 根据位置关系将excel对应生成到workbook
	 *
	 * @param cptTargetReport   导入目标报表
	 * @param cptReport         导入数据来源报表
	 * @param importWidgetOnly  是否只导入控件
	 * @param pres_cells        从excel导入后的单元格的list
	 */
    private static void doImportByLocation(final WriteECReport cptTargetReport, final ECReport cptReport,
                                           boolean importWidgetOnly, final List<WriteCellElement> pres_cells) {
        // Visits every target cell. In widget-only mode, cells without a widget are skipped. Each
        // visited cell takes the source value at the same column and row.
        Iterator iter = cptTargetReport.cellIterator();
        // cell value
        while (iter.hasNext()) {
            WriteCellElement wcell = (WriteCellElement) iter.next();
            if (importWidgetOnly) {
                if (wcell.getWidget() != null) {
                    getExcelValueSetToWB(cptReport, wcell, pres_cells, cptTargetReport);
                }
            } else {
                getExcelValueSetToWB(cptReport, wcell, pres_cells, cptTargetReport);

            }

        }
    }

    private static void getExcelValueSetToWB(final ECReport cptReport, WriteCellElement wcell,
                                             final List<WriteCellElement> pres_cells, WriteECReport cptTargetReport) {
        // A null source value leaves the target cell, including its original value and present
        // list, untouched.
        Object excel_value = cptReport.getCellValue(wcell.getColumn(), wcell.getRow());
        if (excel_value == null) {
            return;
        }
        setValue4ExcelImport(wcell, excel_value, pres_cells, cptTargetReport);
    }


    /**
     * getStartRowColumn and getExpandLastRC search these arrays for a template row or column
     * number and use the index where it occurs.
     */
    private static int[] getMappingArray(boolean isVer, WriteECReport cptWriteReport) {
        return isVer ? cptWriteReport.getRowMappingArray() : cptWriteReport.getColumnMappingArray();
    }

    private boolean
    dealWithUCImport(WriteECReport cptTargetReport, ECReport cptReport,
                     CellElement uncellEle, int start, boolean importWidgetOnly,
                     List<CellElement> ucWidgetList, List<WriteCellElement> pres_cells,
                     int lastRC, int endRowColumn, boolean isVer, int reportNumb,
                     List<CellElement> ucList) throws Exception {

		// rowcols maps positions in the expanded write report to template rows or columns along
		// the import axis.
		final int[] rowcols = getMappingArray(isVer, cptTargetReport);
		List<CellElement> bigUcList = new ArrayList<CellElement>();
		// bigUcList collects the plain content cells that lie after the region in the expanded
		// report; matchReportToVerify uses them to find where the source data ends.
		int lastExpandRC = getExpandLastRC(cptTargetReport, rowcols, lastRC, isVer, bigUcList);
		// endRC is Integer.MAX_VALUE when no trailing content was found or matched. Otherwise it
		// is the last source line that belongs to the region's data.
		int endRC = matchReportToVerify(cptReport, lastExpandRC, endRowColumn, bigUcList, isVer);
		// startRC is the first expanded position mapped to the uncertain cell's line; -1 means the
		// line was not found and the import fails.
		int startRC = getStartRowColumn(rowcols, start);
		// Clamps to the source's last line. Example: 20 source rows with no trailing match give
		// min(MAX_VALUE, 19) = 19.
		int matchStartRC = Math.min(endRC, endRowColumn - 1);
		// A missing start position is reported as not handled, so doImportByUnCertain moves on to
		// the next uncertain cell.
		if (startRC < 0) {
			FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Excel_not_found_start"));
			return false;
		}

		Point[] ucPro = new Point[ucWidgetList.size()];
		boolean found = true;
		// On success, ucPro holds the source coordinates of each widget cell's title and the
		// result is the last matched title line. A result of -1 means title matching did not
		// produce a usable line.
		int matchStartRC_temp = matchReportForLocation(cptTargetReport, cptReport, ucPro, ucWidgetList, uncellEle,
				isVer, reportNumb);
		if (matchStartRC_temp < 0) {
			found = false;
			/*without title*/
		}

		// With no title found and the region starting after the last source line, there is nothing
		// to append, and the cell counts as not handled.
		if (skipAppendCheck(found, startRC, matchStartRC)) {
			FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Report_No_Need_Insert"));
			return false;
		}

		// Without a title match, or with title matching turned off, source columns (or rows)
		// follow the template positions. The header is then taken as the line just before the
		// region's first expanded line.
		if (!found || !CustomConfigManager.getInstance().isExcelMatchTitle()) {
			FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Reportt_No_Title"));
			// 没有提供title,按照位置关系,寻找对应区域.
			importDataWithoutMatchTitle(ucPro, uncellEle, ucWidgetList, isVer);
			matchStartRC_temp = startRC - 1;
		}


		// Filled by doAppendData with one list of source cells per data group, in order, for
		// setDataAfterAppend.
		List<List<CellElement>> all_cellEles_list = new ArrayList<List<CellElement>>();
		// boxExpandSize goes through the overridable hook, while actualExpandSize always asks the
		// write report directly.
		int boxExpandSize = getCellExpandSize(cptTargetReport, uncellEle.getColumn(), uncellEle.getRow(), isVer);
		int actualExpandSize = cptTargetReport.getBoxExpandSize(uncellEle.getColumn(), uncellEle.getRow(), isVer);
		// Inserts any extra copies and reads the source groups; setDataAfterAppend then writes
		// them into the target.
		doAppendData(cptTargetReport, cptReport, startRC, lastRC, start,
				boxExpandSize, uncellEle, matchStartRC_temp, matchStartRC, isVer, all_cellEles_list, ucPro);

		setDataAfterAppend(cptTargetReport, cptReport, isVer, importWidgetOnly, startRC, pres_cells,
				all_cellEles_list, ucWidgetList, uncellEle, reportNumb, actualExpandSize, ucList);

		return true;
	}

	/**
	 * Skips only when no title matched and the region starts past the last source line: startRC 25
	 * with matchStartRC 19 skips, while 19 with 19 does not.
	 */
	protected boolean skipAppendCheck(boolean found, int startRC, int matchStartRC) {
		return !found && startRC > matchStartRC;
	}

	protected String getType() {
		return "";
	}

	/*获取导入的row或column的下标*/
	private static int getStartRowColumn(final int[] rowcols, int start) {
		for (int i = 0, size = rowcols.length; i < size; i++) {
			if (rowcols[i] == start) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Vertical imports work on target rows and horizontal imports on target columns.
	 */
	private static Iterator<WriteCellElement> getColRowIterator(boolean isVer, WriteECReport cptTargetReport, int i) {
		return isVer ? cptTargetReport.getRow(i) : cptTargetReport.getColumn(i);
	}

	/**
	 * Scans the mapping from its end. Lines mapped past lastRC contribute their trailing content
	 * cells, and the first index mapped exactly to lastRC ends the scan and is returned. With no
	 * such index, the result is -1.
	 */
	private static int getExpandLastRC(WriteECReport cptTargetReport, int[] rowcols, int lastRC, boolean isVer, List<CellElement> bigUcList) {
		int lastRowColumn = -1;
		for (int i = rowcols.length - 1; i >= 0; i--) {
			if (rowcols[i] == lastRC) {
				lastRowColumn = i;
				break;
			} else if (rowcols[i] > lastRC) {
				addCellBelowExpand(isVer, cptTargetReport, i, bigUcList);
			}
		}
		return lastRowColumn;
	}

	/**
	 * Collects cells that look like fixed trailing content: no present, no widget, and a Number or
	 * non-blank String value. These are later located in the source to find where the source data
	 * stops.
	 */
	private static void addCellBelowExpand(boolean isVer, WriteECReport cptTargetReport, int i, List<CellElement> bigUcList) {
		Iterator iterator = getColRowIterator(isVer, cptTargetReport, i);
		while (iterator.hasNext()) {
			WriteCellElement ele = (WriteCellElement) iterator.next();
			// Cells that carry a present or a widget are treated as data-entry cells, not fixed
			// content, and are ignored.
			if (ele == null || ele.getPresent() != null || ele.getWidget() != null) {
				continue;
			}
			Object value = ele.getValue();
			// Blank strings are skipped, so whitespace-only cells never serve as markers.
			if (value instanceof String && !StringUtils.isNotBlank((String) value)) {
				continue;
			}
			if (value instanceof Number || value instanceof String) {
				bigUcList.add(ele);
			}
		}
	}

	/**
	 * @param cptReport               导入数据来源报表
	 * @param start                   基准cell开始的开始的row或者column
	 * @param endRowColumn            基准cell的结束结束row或者column
	 * @param last                    基准cell的最后结束row或者column
	 * @param boxExpandSize           display的长度
	 * @param uncellEle               不确定单元格
	 * @param matchstart              基准cell的表头行或表头列的row或column
	 * @param matchend                基准cell的数据行或数据列的row或column
	 */
	private void doAppendData(WriteECReport cptTargetReport, ECReport cptReport,
							  int start, int endRowColumn, int last,
							  int boxExpandSize, CellElement uncellEle, int matchstart,
							  int matchend, boolean isVer, List<List<CellElement>> all_cellEles_list, Point[] ucPro) throws Exception {

		// The callers' argument order makes size equal lastRC - start + 1, the number of template
		// lines in one region copy; rows 3..4 give 2. append_num is the number of extra copies
		// needed beyond those already in the report.
		int size = endRowColumn - last + 1;
		int tsize = 0;
		int append_num = computeInsertCount(matchstart, matchend - 1, size, boxExpandSize);
		int actualExpandSize = cptTargetReport.getBoxExpandSize(uncellEle.getColumn(), uncellEle
				.getRow(), isVer);
		if (append_num > 0) {
			insertData(cptTargetReport, uncellEle, isVer, start + actualExpandSize * size, size, append_num);

		}
		//记录合并单元格
		Map<CellElement, Integer> mergeCellMap = new HashMap<CellElement, Integer>();
		// Reads source lines matchstart+1, matchstart+1+size, and so on, until matchend, building
		// one group per line.
		getInsertCellInLine(matchstart, matchend, start, ucPro, isVer, cptReport, tsize, mergeCellMap, size, all_cellEles_list);
		// Merge handling runs after the value groups are read. Any exception there is swallowed,
		// so an import never fails because of merges.
		try {
			dealMergeCells(cptTargetReport, mergeCellMap, uncellEle, matchstart, isVer);
		} catch (Exception ignore) {
			// 合并单元格处理失败时忽略
		}
	}

	/**
	 * 按行（或列）取出需要导入的单元格list
	 *
	 * @param matchstart            起始行或列
	 * @param matchend              结束行或列
	 * @param start                 不定域首格
	 * @param ucPro                 不定域对应的坐标
	 * @param isVer                 是否是纵向
	 * @param cptReport             导入数据来源报表
	 * @param lineCount             已取出的行数
	 * @param mergeCellMap          保存合并单元格信息Map
	 * @param step                  步长
	 * @param all_cellEles_list     取出的单元格list
	 * @return 取出的行数
	 */
	private static int getInsertCellInLine(int matchstart, int matchend, int start, Point[] ucPro,
										   boolean isVer, ECReport cptReport, int lineCount, Map<CellElement, Integer> mergeCellMap,
										   int step, List<List<CellElement>> all_cellEles_list) {
		// Each group takes one source line for every matched position in ucPro. Positions with a
		// null entry are left out of the group, and a group may contain null cells where the
		// source has nothing.
		int len = ucPro.length;

		for (int i = matchstart; i < matchend; i += step) {
			List<CellElement> cellEles = new ArrayList<CellElement>(len);

			for (int j = 0; j < len; j++) {
				if (ucPro[j] != null) {
					// Vertical reads column ucPro[j].y on row i+1, and horizontal reads column i+1
					// on row ucPro[j].x. Point x therefore stands for the row and y for the
					// column.
					CellElement cellEle = cptReport.getCellElement(isVer ? ucPro[j].y : i + 1, isVer ? i + 1 :
							ucPro[j].x);

					cellEles.add(cellEle);
					// A merged cell is recorded only the first time it is seen, keeping the group
					// index where it first appeared.
					if (isMergeCell(cellEle) && !mergeCellMap.containsKey(cellEle)) {
						mergeCellMap.put(cellEle, j);
					}
				}
			}
			// A group with no cells means every ucPro entry is null, so reading stops.
			if (cellEles.isEmpty()) {
				break;
			}
			lineCount++;
			all_cellEles_list.add(cellEles);
			start += step;
		}

		return lineCount;
	}

	/**
	 * Positions follow the template: a vertical import keeps each widget's column and stores its
	 * row offset from the uncertain cell. ucPro has exactly as many entries as ucWidgetList, so
	 * every index exists.
	 */
	private static void importDataWithoutMatchTitle(Point[] ucPro, CellElement uncellEle,
													List<CellElement> ucWidgetList, boolean isVer) {
		final int len = ucPro.length;

		for (int i = 0; i < len; i++) {
			CellElement matchCell = ucWidgetList.get(i);
			int row = matchCell.getRow();
			int column = matchCell.getColumn();
			// Example (vertical): an uncertain cell at row 3 and a widget at column 5, row 3 give
			// Point(0, 5). Later reads use column 5 of each source line.
			int r = isVer ? row - uncellEle.getRow() : row;
			int c = isVer ? column : column - uncellEle.getColumn();
			ucPro[i] = new Point(r, c);
		}
	}

	/**
	 * 插入BoxExpandSize
	 *
	 * @param cptTargetReport 导入目标报表
	 * @param uncellEle       不定单元格
	 * @param isVer           是否是纵向扩展
	 * @param last            基准cell的结束row或者column
	 * @param size            display的长度
	 * @param append_num      插入的数量*/
	protected void insertData(WriteECReport cptTargetReport, CellElement uncellEle, boolean isVer, int last, int size, int append_num) throws WriteException {
		// Asks the write report to append append_num copies, anchored at line last - size of the
		// uncertain cell's column (vertical) or row (horizontal).
		cptTargetReport.simpleAppendData(ColumnRow.valueOf(isVer ? uncellEle.getColumn() : last - size, isVer ? last -
						size : uncellEle.getRow()),
				false, append_num, true, false);
	}

    /**
     * Counts source groups between the two lines and subtracts the copies already present, never
     * going below zero.
     */
    protected int computeInsertCount(int matchstart, int matchend, int size, int boxExpand) {
        if (matchstart > matchend) {
            return 0;
        }

        // Integer division counts whole steps. With matchstart 4, matchend 4, size 2 and boxExpand
        // 1 the result is 0 + 1 - 1 = 0.
        return Math.max(0, (matchend - matchstart) / size + 1 - boxExpand);
    }

    /**
     * Null cells are never treated as merged.
     */
    private static boolean isMergeCell(CellElement cellEle) {
        return cellEle != null && (cellEle.getRowSpan() > 1 || cellEle.getColumnSpan() > 1);
    }

    /**
     * Rebuilds source merges in the target. A vertical import places the merge at the uncertain
     * cell's column plus the group index, on the row shifted by the same amount the source row
     * lies past matchStart, minus one.
     */
    private static void dealMergeCells(WriteECReport cptTargetReport, Map<CellElement, Integer> mergeCellMap, CellElement uncellEle, int matchStart, boolean isVer) {
        for (CellElement cellEle : mergeCellMap.keySet()) {
            int i = mergeCellMap.get(cellEle);
            if (cellEle == null) {
                continue;
            }
            // Example (vertical): uncertain cell at column 2, row 3, matchStart 4, and a merged
            // source cell at row 7 with group index 1. The target column is 3 and the target row
            // is 3 - 1 + 7 - 4 = 5.
            int column = isVer ? uncellEle.getColumn() + i : uncellEle.getColumn() - 1 + cellEle.getColumn() - matchStart;
            int row = isVer ? uncellEle.getRow() - 1 + cellEle.getRow() - matchStart : uncellEle.getRow() + i;

            if (cellEle.getRowSpan() > 1) {
                importMergeRow(cellEle, cptTargetReport, column, row, isVer);
            }
            if (cellEle.getColumnSpan() > 1) {
                importMergeColumn(cellEle, cptTargetReport, column, row, isVer);
            }
        }
    }


    /**
     * Every existing target cell across the span gets the full span and the start column.
     * Horizontal imports also update the up-son links of each of those cells.
     */
    private static void importMergeColumn(CellElement cellEle, WriteECReport cptTargetReport,
                                          int column, int row, boolean isVer) {
        int columnSpan = cellEle.getColumnSpan();
        for (int c = 0; c < columnSpan; c++) {
            CellElement tempCellEle = cptTargetReport.getCellElement(column + c, row);
            if (tempCellEle != null) {
                tempCellEle.setColumnSpan(columnSpan);
                tempCellEle.setColumn(column);
                if (!isVer) {
                    tempCellEle.doExcelImportWithUpSon(cptTargetReport, tempCellEle, column, row, columnSpan);
                }
            }
        }
    }

    /**
     * Every existing target cell down the span gets the full span and the start row. Vertical
     * imports also update the left-son links of each of those cells.
     */
    private static void importMergeRow(CellElement cellEle, WriteECReport cptTargetReport, int column, int row, boolean isVer) {
        int rowSpan = cellEle.getRowSpan();
        for (int r = 0; r < rowSpan; r++) {
            CellElement tempCellEle = cptTargetReport.getCellElement(column, row + r);
            if (tempCellEle != null) {
                tempCellEle.setRowSpan(rowSpan);
                tempCellEle.setRow(row);
                if (isVer) {
                    tempCellEle.doExcelImportWithLeftSon(cptTargetReport, tempCellEle, column, column, rowSpan);
                }
            }
        }
    }

    /**
     * Returns a cell only when it is anchored exactly at the requested coordinates. An element
     * that getCellElement returns for that position but whose own column or row differs yields
     * null.
     */
    private static CellElement getExcelCell4Import(ECReport cptReport, int column, int row, int matchend, boolean isVer) {
        if (isVer) {
			CellElement cellEle = cptReport.getCellElement(column, matchend);
			if (cellEle != null && cellEle.getColumn() == column && cellEle.getRow() == matchend) {
				return cellEle;
			}
		} else {
			CellElement cellEle = cptReport.getCellElement(matchend, row);
			if (cellEle != null && cellEle.getColumn() == matchend && cellEle.getRow() == row) {
				return cellEle;
			}
		}

        return null;
    }

    /**
     * Shared write step for every import path. It records the cell's original value once, converts
     * attachments and formulas, applies an optional processor, and lists cells that have a
     * present.
     */
    protected static void setValue4ExcelImport(WriteCellElement wcell, Object excel_value,
                                               final List<WriteCellElement> pres_cells, final Report _target) {
        // INIT_NULL marks a cell whose original value was never recorded. Later imports into the
        // same cell keep the first recorded original.
        if (wcell.getOriValue() == Constants.INIT_NULL) {
            wcell.setOriValue(wcell.getValue());
        }
        // 附件转换为FRFile.
        if (excel_value instanceof Attachment) {
            // Attachments are re-wrapped as FRFile objects carrying the attachment's type, file
            // name and bytes.
            Attachment att = (Attachment) excel_value;
            excel_value = new FRFile(att.getType(), att.getFilename(), att.getBytes());
        }

        // Formulas from the sheet are wrapped in ResultFormula before being stored in the cell.
        if (excel_value instanceof BaseFormula) {
            excel_value = new ResultFormula((BaseFormula) excel_value);
        }

        // An ExcelImportProcessor registered under this key may replace the value; without one,
        // the value is stored as converted above.
        wcell.setValue(processExtraValue(wcell, excel_value, _target));

        // A cell receiving values more than once is added to the list each time.
        if (wcell.getPresent() != null) {
            pres_cells.add(wcell);
        }
    }

	/**
	 * Looks up the optional processor on every call. With none registered, the value passes
	 * through unchanged.
	 */
	private static Object processExtraValue(DynamicAttrElem wcell, Object excel_value, Report target) {
		ExcelImportProcessor processor = (ExcelImportProcessor) ExtraReportClassManager.getInstance().getSingle("ExcelImportProcessor");
		return processor == null ? excel_value : processor.processImportCellValue(wcell, excel_value, target);
	}

	/**
	 * Copies source lines above the data region into the target lines above the uncertain cell,
	 * working line by line back toward the top. It does nothing in double-direction mode, when no
	 * group was read, or when the first read cell is null.
	 */
	protected void setDataAboveUncertain(WriteECReport cptTargetReport, ECReport cptReport, boolean isVer,
                                         boolean importWidgetOnly,
                                         int start, List<WriteCellElement> pres_cells,
                                         List<List<CellElement>> allCellElesList, CellElement uncellEle, String reportName) {
		// In double-direction mode the area above the region is never filled from the source.
		if (CustomConfigManager.getInstance().isImportDoubleDir()) {
			return;
		}
		if (allCellElesList.isEmpty()) {
			return;
		}
		CellElement firstCellEle = allCellElesList.get(0).get(0);
		if (firstCellEle == null) {
			return;
		}

		// directDim is the source width across the import axis, used to stop each target line at
		// the source's edge.
		int directDim = isVer ? cptReport.getColumnCount() : cptReport.getRowCount();
		int boxStart = start - 1;
		int uncellStart = isVer ? uncellEle.getColumn() : uncellEle.getRow();
		int firstCellEleStart = isVer ? firstCellEle.getRow() - 1 : firstCellEle.getColumn() - 1;
		int refStart = isVer ? firstCellEle.getColumn() : firstCellEle.getRow();
		// Proceeds only when both indices are non-negative and both the first data cell and the
		// uncertain cell sit at column 0 (vertical) or row 0 (horizontal).
		if (validCptAndExcelStart(boxStart, firstCellEleStart, refStart, uncellStart)) {
			// 坐标不满足时不处理
			return;
		}

		// Example: start 3 gives boxStart 2, and a first data row of 7 gives firstCellEleStart 6.
		// distence is then 4, so target rows 2, 1, 0 take source rows 6, 5, 4.
		int distence = firstCellEleStart - boxStart;
		// When the source data starts nearer the top, iend keeps i + distence non-negative:
		// boxStart 5 and firstCellEleStart 2 copy target rows 5, 4, 3 from source rows 2, 1, 0.
		int iend = firstCellEleStart < boxStart ? (boxStart - firstCellEleStart) : 0;
		for (int i = boxStart; i >= iend; i--) {
			Iterator<WriteCellElement> iter = getColRowIterator(isVer, cptTargetReport, i);

			while (iter.hasNext()) {
				WriteCellElement wcell = iter.next();

				final int tempColRow = isVer ? wcell.getColumn() : wcell.getRow();

				// The line ends at the first cell beyond the source width.
				if (tempColRow >= directDim) {

					break;
				}

				// 只导入控件，不需要导入单元格数据
				if (importWidgetOnly && wcell.getWidget() == null) {
					// In widget-only mode, plain cells above the region keep their values.
					continue;
				}

				// Unlike setDataAfterAppend, a null source value is still passed to
				// setValue4ExcelImport.
				Object excel_value = getExcelCellValue(refStart, tempColRow, i, distence, isVer, cptReport);
				setValue4ExcelImport(wcell, excel_value, pres_cells, cptTargetReport);
			}
		}
	}

	/**
	 * refStart is 0 on this path, so the source column (vertical) or row (horizontal) equals the
	 * target's.
	 */
	private static Object getExcelCellValue(int refStart, int tempColRow, int i, int distence, boolean isVer, ECReport cptReport) {
		return isVer ? cptReport.getCellValue(refStart + tempColRow, i + distence) : cptReport.getCellValue(i + distence, refStart + tempColRow);
	}

	/**
	 * True means "do not copy": either start index is negative, or either start is off column (or
	 * row) 0.
	 */
	private static boolean validCptAndExcelStart(int boxStart, int firstCellEleStart, int refStart, int uncellStart) {
		return firstCellEleStart < 0 || boxStart < 0 || refStart != 0 || uncellStart != 0;
	}

	/**
	 * Fills the area above the region first, then writes each group j into the line offset j from
	 * each widget cell. Group entry k goes to widget k: the widget at column 5, row 3 receives
	 * group 2 at row 5 when vertical.
	 */
	protected void setDataAfterAppend(WriteECReport cptTargetReport, ECReport cptReport,
									  boolean isVer, boolean importWidgetOnly, int start,
									  List<WriteCellElement> pres_cells, List<List<CellElement>> cellElesList,
									  List<CellElement> ucWidgetList, CellElement uncellEle, int reportNumb,
									  int actualExpandSize, List<CellElement> ucList) {
		/*先设置不确定域上方的值*/
		setDataAboveUncertain(cptTargetReport, cptReport, isVer, importWidgetOnly, start, pres_cells, cellElesList, uncellEle, cptReport.getBook().getReportName(reportNumb));

		// One group per data line, all already read from the source by doAppendData.
		int mission_size = cellElesList.size();
		for (int j = 0; j < mission_size; j++) {
			List<CellElement> _cellEles = cellElesList.get(j);
			int size1 = _cellEles.size();
			for (int k = 0; k < size1; k++) {

				CellElement valueCell = _cellEles.get(k);
				CellElement ucCell = ucWidgetList.get(k);

				// The target cell at the computed position is looked up on the write report and
				// must exist there.
				WriteCellElement wcell = cptTargetReport.getWriteCellElement(
						isVer ? ucCell.getColumn() : ucCell.getColumn() + j,
						isVer ? ucCell.getRow() + j : ucCell.getRow());

				// Cells marked deleted are restored before receiving a value.
				if (wcell.isDel()) {
					wcell.setDel(false);
				}

				// Null source cells and null values leave the target cell as it was.
				Object value = valueCell == null ? null : valueCell.getValue();
				if (value != null) {
					setValue4ExcelImport(wcell, value, pres_cells, cptTargetReport);
				}
			}

		}

	}

	/**
	 * Every imported report is recalculated. Reports with cells that have a present then get a
	 * fresh calculator, with a simple cell-value namespace, the report and the data source, to
	 * compute those display values.
	 */
	private static void recalculateAfterImport(WriteWorkBook workbook, int reportCount, Map<String,
			Object> progressMap, List<WriteCellElement>[] all_pres_cells, TableDataSource tableDataSource) {

		// 重算后逐个单元格计算显示值
		for (int i = 0; i < reportCount; i++) {
			// Runs for every index up to reportCount, including sheets that were skipped or had no
			// present cells.
			WriteECReport wr_ec = workbook.getWriteReport(i);
			// Recalculation happens before present values are computed, so presents see the
			// recalculated cell values.
			wr_ec.recalculate(null, progressMap);

			// Slots left null or empty by skipped, positional or processor-handled sheets need no
			// present pass.
			List all_cells = all_pres_cells[i];
			if (all_cells == null || all_cells.isEmpty()) {
				continue;
			}

			// 算SUM等.
			Calculator calculator = Calculator.createCalculator();
			// Formulas in presents, such as SUM, are resolved against the cell values of this
			// write report.
			calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
			calculator.setAttribute(Report.KEY, wr_ec);
			calculator.setAttribute(TableDataSource.KEY, tableDataSource);
			for (int c = 0, size = all_cells.size(); c < size; c++) {
				WriteCellElement wcell = (WriteCellElement) all_cells.get(c);
				// Each present converts the cell's current value into the value displayed for it.
				wcell.setPresentValue(wcell.getPresent().present(wcell.getValue(), calculator));
			}
		}
	}

	/*根据element的属性返回是否需要压缩*/
	private static boolean fitHeight(int globalAdjustMode) {
		// Adjust mode 1 means shrink row height to fit.
		return globalAdjustMode == 1;
	}

	/**
	 * Adjust mode 2 means shrink column width to fit.
	 */
	private static boolean fitWidth(int globalAdjustMode) {
		return globalAdjustMode == 2;
	}

	/**
	 * Adjust mode 3 on a cell means "follow the report's global setting".
	 */
	private static boolean fitDefault(int currentMode) {
		return currentMode == 3;
	}

	/**
	 * Used for cells without GUI attributes: the report's mode alone decides, and any mode other
	 * than 1 or 2 shrinks nothing.
	 */
	private static void shrinkWithGlobalAttr(int globalAdjustMode, ResultCellElement2 resultCellEle, WriteECReport writeECReport) {
		if (fitHeight(globalAdjustMode)) {
			// 压缩行高
			writeECReport.shrinkTOFitRowHeightForCellElement(resultCellEle);
		} else if (fitWidth(globalAdjustMode)) {
			// 压缩列宽
			writeECReport.shrinkTOFitColumnWidthForCellElement(resultCellEle);
		}
	}

	/**
	 * Used for cells with GUI attributes. The cell's own mode 1 or 2 wins, and mode 3 defers to
	 * the global mode: global 2 with cell 3 shrinks width. Any other cell mode shrinks nothing.
	 */
	private static void shrinkWithSelfAttr(int globalAdjustMode, ResultCellElement2 resultCellEle, WriteECReport writeECReport, int currentMode) {
		if (shrinkHeight(globalAdjustMode, currentMode)) {
			// 压缩行高
			writeECReport.shrinkTOFitRowHeightForCellElement(resultCellEle);
		} else if (shrinkWidth(globalAdjustMode, currentMode)) {
			// 压缩列宽
			writeECReport.shrinkTOFitColumnWidthForCellElement(resultCellEle);
		}
	}

	/**
	 * Height is tested first in shrinkWithSelfAttr, so a cell mode of 1 shrinks height even when
	 * the global mode is 2.
	 */
	private static boolean shrinkWidth(int globalAdjustMode, int currentMode) {
		return (fitWidth(globalAdjustMode) && fitDefault(currentMode)) || fitWidth(currentMode);
	}

	/**
	 * True for a cell set to height, or a cell deferring to a global height setting.
	 */
	private static boolean shrinkHeight(int globalAdjustMode, int currentMode) {
		return (fitHeight(globalAdjustMode) && fitDefault(currentMode)) || fitHeight(currentMode);
	}

	/**
	 * Walks every report in the workbook, not only the imported count, and every cell in each
	 * report.
	 */
	private static void modifySizeAfterImport(WriteWorkBook workbook) {
		int reportCount = workbook.getReportCount();
		for (int i = 0; i < reportCount; i++) {
			// Each report and each of its cells are cast to the write and result cell types.
			WriteECReport writeECReport = (WriteECReport) workbook.getReport(i);
			final int globalAdjustMode = ReportUtils.getReportSettings(writeECReport).getShrinkToFitMode();
			Iterator resultCellFor = writeECReport.cellIterator();
			while (resultCellFor.hasNext()) {
				ResultCellElement2 resultCellEle = (ResultCellElement2) resultCellFor.next();
				CellGUIAttr cellGUIAttr = resultCellEle.getCellGUIAttr();
				// Cells without GUI attributes follow the report-wide shrink mode alone.
				if (cellGUIAttr == null) {
					shrinkWithGlobalAttr(globalAdjustMode, resultCellEle, writeECReport);
					continue;
				}
				shrinkWithSelfAttr(globalAdjustMode, resultCellEle, writeECReport, cellGUIAttr.getAdjustMode());
			}
		}
	}

	/**
	 * 在导入数据来源报表中从后往前查找与基准单元格匹配的位置
	 *
	 * @param cptReport      导入数据来源报表
	 * @param subReportIncludeDsColumnRowDistence    展开后最后的行或列下标
	 * @param end            需要匹配的最后一行或者列
	 * @param matchedWidgetList   需要校验的单元格组
	 * @param isVer          是否纵向
	 * @return 匹配的结束行或者列
	 * @throws Exception en
	 */
	private static int matchReportToVerify(ECReport cptReport, int subReportIncludeDsColumnRowDistence, int end,
										   final List<CellElement> matchedWidgetList, boolean isVer)
			throws Exception {
		// Finds where the source data ends by locating the target's trailing content in the
		// source. Integer.MAX_VALUE means "no limit", returned when the region's last line was not
		// found or there is no trailing content.
		int matchstart = Integer.MAX_VALUE;
		// lastExpandRC is -1 when getExpandLastRC found no mapped index.
		if (subReportIncludeDsColumnRowDistence < 0 || matchedWidgetList.isEmpty()) {
			return matchstart;
		}

		/*集合中的第一个单元格*/
		CellElement firstCellEle = matchedWidgetList.get(0);

		// Searches bottom-up, so the lowest source line matching the first trailing cell's text is
		// tried.
		for (int matchendOri = end - 1; matchendOri >= 0; matchendOri--) {
			CellElement populationCellEle = getExcelCell4Import(cptReport, firstCellEle.getColumn(), firstCellEle
					.getRow(), matchendOri, isVer);
			if (populationCellEle == null) {
				continue;
			}

			Object populationValue = populationCellEle.getValue();

			// Values are compared as trimmed strings, so a source 5 and a template "5" match. The
			// trailing cell's value is never null because only Numbers and non-blank Strings were
			// collected.
			if (populationValue != null && ComparatorUtils.equals(populationValue.toString().trim(), firstCellEle
					.getValue().toString().trim())) {

				int equalbreak = 0;
				// Every further trailing cell must sit at the same relative offset. Its value is
				// compared against its own template value, and the first mismatch stops the check,
				// since equalbreak > 0 is true as soon as it is incremented.
				if (matchedWidgetList.size() > 1) {
					for (int i = 1, isize = matchedWidgetList.size(); i < isize; i++) {
						CellElement cellEleValid = matchedWidgetList.get(i);
						int column = populationCellEle.getColumn() + cellEleValid.getColumn() - firstCellEle.getColumn();
						int row = populationCellEle.getRow() + cellEleValid.getRow() - firstCellEle.getRow();
						CellElement realCell = cptReport.getCellElement(column, row);
						if (realCell == null || realCell.getColumn() != column || realCell.getRow() != row) {
							equalbreak++;
							if (equalbreak > 0) {
								break;
							}
							continue;
						}

						Object value = realCell.getValue();
						if (value == null || !ComparatorUtils.equals(value.toString().trim(), cellEleValid.getValue()
								.toString().trim())) {
							equalbreak++;
							if (equalbreak > 0) {
								break;
							}
						}
					}
				}

				// Example: last region line at expanded index 6, first trailing cell at row 9, and
				// a match at source row 25 give 6 - 9 + 25 = 22, so source data stops at row 22.
				matchstart = getExcelEndRowColumn(matchstart, equalbreak, subReportIncludeDsColumnRowDistence,
						isVer, firstCellEle, matchendOri);

				// Only the lowest matching line is tried. If the other trailing cells do not fit
				// there, MAX_VALUE is returned without checking higher lines.
				break;
			}
		}
		return matchstart;
	}

	/**
	 * Computes the end line only when every trailing cell matched; otherwise the incoming value,
	 * MAX_VALUE, is returned unchanged.
	 */
	private static int getExcelEndRowColumn(int matchstart, int equalbreak, int subReportIncludeDsColumnRowDistence, boolean isVer, CellElement firstCellEle, int matchendOri) throws WriteExcelImportException {
		if (equalbreak <= 0) {
			matchstart = subReportIncludeDsColumnRowDistence - (isVer ? firstCellEle.getRow() : firstCellEle.getColumn
					()) + matchendOri;
			// A computed end equal to MAX_VALUE would be indistinguishable from "no limit", so it
			// is reported as a match error instead.
			if (matchstart == Integer.MAX_VALUE) {
				throw new WriteExcelImportException(Inter.getLocText("Fine-Engine_ExcelImport_Write_Match_Error_Info"));
			}
		}
		return matchstart;
	}

	/**
	 * 取不确定域单元格的标题（上方或左侧单元格的值）
	 *
	 * @param uncellList            不确定域集合
	 * @param isVer                 是否为纵向
	 * @param cptReport             导入目标报表
	 * @return 标题的集合
	 */
	private static List<String> initWriteTitleList(List<CellElement> uncellList,
												   boolean isVer, WriteECReport cptReport) {
		// Entry i is the text of the cell just above (vertical) or left of (horizontal) uncertain
		// cell i in the target, or "" when there is no cell. Indices stay aligned with the widget
		// list and ucPro.
		List<String> writeTitleList = new ArrayList<String>();
		for (int i = 0, isize = uncellList.size(); i < isize; i++) {
			CellElement cellEle = uncellList.get(i);
			int column = cellEle.getColumn();
			int row = cellEle.getRow();
			// A cell in row 0 or column 0 asks for coordinate -1.
			CellElement cellele = isVer ? cptReport.getCellElement(column, row - 1) : cptReport
					.getCellElement(column - 1, row);
			writeTitleList.add(i, cellValueToString(cellele));
		}
		return writeTitleList;
	}

	@NotNull
	private static String cellValueToString(CellElement cellele) {
		// A missing title cell yields "", which getExcelStartRC can never match because empty
		// source values are skipped.
		if (cellele == null) {
			return "";
		}
		Object value = cellele.getValue();
		// Formula titles compare by their computed result, not their expression text.
		if (value instanceof ResultFormula) {
			value = ((ResultFormula) value).getResult();
		}
		return GeneralUtils.objectToString(value).trim();
	}

	/**
	 * 返回不确定域相对excel起始位置，同时返回当前行找到的不确定域对应的坐标
	 *
	 * @param cptTargetReport   导入目标报表
	 * @param cptReport         导入数据来源报表
	 * @param condRowCols       不确定域的坐标
	 * @param uncellList        不确定域集合
	 * @param uncellEle         不确定单元格
	 * @param isVer             是否以纵向为基准
	 * @param reportNumb        报表下标
	 * @return 不确定域相对excel起始位置
	 * @throws Exception        匹配中异常
	 */
	private int matchReportForLocation(final WriteECReport cptTargetReport,
									   ECReport cptReport,
									   Point[] condRowCols,
									   List<CellElement> uncellList,
									   CellElement uncellEle,
									   boolean isVer,
									   int reportNumb)
			throws Exception {
		// Fills condRowCols with source title positions and returns the last matched title line.
		// With no match, the positions are all cleared to null and -1 is returned. After an
		// exception the method falls through with -1, and unmatched positions become (-1, -1).
		int matchstart_temp;
		try {
			// Titles are read from the target around each widget cell, not from the uncertain cell
			// alone.
			List<String> writeTitleList = initWriteTitleList(uncellList, isVer, cptTargetReport);
			final boolean found[] = new boolean[]{false, false};
			matchstart_temp = getExcelStartRC(cptReport, writeTitleList, isVer, found, condRowCols, -1, reportNumb);
			// found[0] is set only when some source line reached the minimum match count.
			if (!found[0]) {
				for (int j = 0; j < condRowCols.length; j++) {
					condRowCols[j] = null;
				}
				return -1;
			}

		} catch (Exception e) {
			// 出现问题时退化为按照坐标导入数据
			matchstart_temp = -1;
		}

		//确定不确定域的坐标
		for (int i = 0; i < condRowCols.length; i++) {
			// Titles not matched on any accepted line get (-1, -1) instead of null, so
			// getInsertCellInLine still includes a cell for them.
			if (condRowCols[i] == null) {
				condRowCols[i] = new Point(-1, -1);
			}
		}

		return matchstart_temp;
	}

	/**
	 * 按标题匹配excel中的行（或列），得到不确定域的坐标
	 *
	 * @param cptReport       导入数据来源报表
	 * @param writeTitleList   不确定域的标题集合
	 * @param isVer            是否以纵向为基准
	 * @param found            是否找到
	 * @param condRowCols      不确定域的坐标
	 * @param matcbreak        匹配中断位置或行号
	 * @param reportNumb       报表下标
	 * @return 匹配结束的行或列
	 */
	private int getExcelStartRC(ECReport cptReport, List<String> writeTitleList, boolean isVer, boolean[] found,
								Point[] condRowCols, int matcbreak, int reportNumb) {
		// Scans source lines along the import axis, counting cells whose trimmed text equals one
		// of the titles. Accepted lines overwrite the positions of the titles they match. Once a
		// line has been accepted, the first non-qualifying line stops the search and the previous
		// line's index is returned. If qualifying lines run to the last line, -1 is returned.
		int rowColCount1 = isVer ? cptReport.getRowCount() : cptReport.getColumnCount();
		int rowColCount2 = isVer ? cptReport.getColumnCount() : cptReport.getRowCount();
		int maxMatchCount = 0;
		// Example: titles [Name, Age] require at least two matches. Row 4 holding both is
		// accepted. Row 5, holding only data, stops the search with 4, so data is read from row 5
		// on.
		final int minMatchCount = getMinMatchCount(writeTitleList, cptReport.getBook().getReportName(reportNumb));
		// Ties go to later lines because of >=, so a repeated header further down replaces the
		// earlier positions.
		for (int j = 0; j < rowColCount1; j++) {
			int matchcount = 0;
			// markArray is sized by the line's width but indexed by title position, and title
			// indices beyond its length are never marked.
			final boolean[] markArray = new boolean[rowColCount2];
			Map<Integer, Point> foundCellFirstMap = new HashMap<Integer, Point>();
			for (int k = 0; k < rowColCount2; k++) {
				matchcount = validEachCellMatch(matchcount, markArray, cptReport, writeTitleList, isVer, j, k, foundCellFirstMap);
			}
			// The strict > against the minimum means a single title needs one match and several
			// titles need at least two.
			if (matchcount > minMatchCount && matchcount >= maxMatchCount) {
				found[0] = true;
				pushOffsetPoints(foundCellFirstMap, condRowCols);
				maxMatchCount = matchcount;
				FineLoggerFactory.getLogger().info(Inter.getLocText(
						"Fine-Engine_Excel_Title_Match") + (j + 1));
			} else if (found[0]) {
				// 找到一行后发现找不到下一行时终止查找.
				matcbreak = j - 1;
				break;
			}
		}
		return matcbreak;
	}

	/**
	 * 单元格匹配的最小匹配数
	 *
	 * @param writeTitleList   不确定域的标题集合
	 * @param reportName       报表名称
	 * @return 匹配的最小数
	 */
	protected int getMinMatchCount(List<String> writeTitleList, String reportName) {
		// With one title, a single match is enough; any larger title list needs at least two
		// matching cells on the line.
		if (writeTitleList.size() == 1) {
			//只有一个标题时不要求额外匹配
			return 0;
		}
		return 1;
	}

	/**
	 * Only titles matched on this line are overwritten; positions from earlier accepted lines
	 * survive for the rest.
	 */
	private static void pushOffsetPoints(Map<Integer, Point> foundCellFirstMap, Point[] condRowCols) {
		for (Integer j : foundCellFirstMap.keySet()) {
			condRowCols[j] = foundCellFirstMap.get(j);
		}
	}

	/**
	 * Skips null and empty cells. A matching cell counts once, marks its title as used, and
	 * records its position, stored as (line, cell) when vertical and (cell, line) when horizontal.
	 */
	private static int validEachCellMatch(int matchcount, boolean[] markArray, ECReport cptReport, List<String> writeTitleList, boolean isVer, int j, int k, Map<Integer, Point> foundCellFirstMap) {
		CellElement popuCell = isVer ? cptReport.getCellElement(k, j) : cptReport.getCellElement(j, k);
		if (popuCell == null || popuCell.getValue() == null) {
			return matchcount;
		}

		// The value is turned into a string, which checkTitleContains trims before looking it up.
		String popuValue = Utils.objectToString(popuCell.getValue());
		if (StringUtils.isEmpty(popuValue)) {
			return matchcount;
		}
		int tempStart = 0;
		int containIndex = checkTitleContains(writeTitleList, tempStart, popuValue, markArray);
		// Marking stops a second cell with the same text from claiming the same title, so
		// duplicate titles bind to successive cells.
		if (containIndex != -1) {
			matchcount++;
			if (containIndex < markArray.length) {
				markArray[containIndex] = true;
			}
			// The key is the title index and the point holds the source coordinates later used to
			// read data.
			foundCellFirstMap.put(new Integer(containIndex), isVer ? new Point(j, k) : new Point(k, j));
		}
		return matchcount;
	}

	/**
	 * Finds the first unused title equal to the value, recursing past titles already marked.
	 * Example: with [Qty, Price, Qty] and title 0 marked, a second "Qty" searches [Price, Qty] at
	 * offset 1 and returns 2. A third "Qty" finds nothing and returns -1.
	 */
	private static int checkTitleContains(List<String> writeTitleList, int offsetTmp, String popuValue, boolean[] markArray) {
		int ret = -1;
		int containIndex = writeTitleList.indexOf(popuValue.trim());
		//没有找到该字段
		if (containIndex == -1) {
			return ret;
		}
		//找到该字段时加上偏移得到字段下标
		containIndex += offsetTmp;
		// Titles at indices beyond markArray are never marked, so such a title can be claimed
		// again by later cells.
		if (containIndex < markArray.length && markArray[containIndex]) {
			//该下标已匹配过时，在后续字段中继续查找相同的标题
			ret = checkTitleContains(writeTitleList.subList(containIndex + 1 - offsetTmp, writeTitleList
					.size()), containIndex + 1, popuValue, markArray);
		} else {
			ret = containIndex;
		}
		return ret;
	}


	/**
	 * Builds one ExcelPicture per picture that has an anchor at the same index, each carrying its
	 * sheet and anchor record.
	 */
	public static List<ExcelPicture> getAllPictures(HSSFWorkbook workbook) {
		List<ExcelPicture> pictures = new ArrayList<ExcelPicture>();
		// Picture data comes from the workbook-wide store, while anchors are gathered sheet by
		// sheet in sheet order.
		List<HSSFPictureData> hssfPictureDatas = workbook.getAllPictures();

		List<ClientAnchorInfo> clientAnchorRecords = getClientAnchorRecords(workbook);

		// Pictures and anchors are paired by index on the assumption that both lists share one
		// order. A size mismatch is only logged, and the loop reads anchor i for every picture
		// that has one.
		if (hssfPictureDatas.size() != clientAnchorRecords.size()) {
			FineLoggerFactory.getLogger().error("Error Happens On Picture Analysis");
		}

		for (int i = 0; i < hssfPictureDatas.size() && i < clientAnchorRecords.size(); i++) {
            HSSFPictureData data = hssfPictureDatas.get(i);
            ClientAnchorInfo clientAnchorInfo = clientAnchorRecords.get(i);

            HSSFSheet hssfSheet = clientAnchorInfo.sheet;
            EscherClientAnchorRecord clientAnchorRecord = clientAnchorInfo.clientAnchorRecord;

            pictures.add(new ExcelPicture(workbook, hssfSheet, data, clientAnchorRecord));
        }

        return pictures;
    }

	/**
	 * Walks every sheet's drawing records in sheet order and collects each client anchor together
	 * with its sheet.
	 */
	private static List<ClientAnchorInfo> getClientAnchorRecords(HSSFWorkbook workbook) {
		List<ClientAnchorInfo> ret = new ArrayList<ClientAnchorInfo>();

		int nSheetCount = workbook.getNumberOfSheets();
		for (int i = 0; i < nSheetCount; i++) {
			HSSFSheet sheet = workbook.getSheetAt(i);
			// A sheet without drawing records yields null here and contributes no anchors.
			EscherAggregate eAggregate = sheet.getDrawingEscherAggregate();
			if (eAggregate != null) {
				for (EscherRecord escherRecord : eAggregate.getEscherRecords()) {
					getClientAnchorRecords(sheet, escherRecord, 1, ret);
				}
			}
		}

		return ret;
	}

	/**
	 * Depth-first, parent before children, so anchors are listed in record order within each
	 * top-level record.
	 */
	private static void getClientAnchorRecords(HSSFSheet sheet,
											   EscherRecord parent, int depth, List<ClientAnchorInfo> ret) {
		for (EscherRecord escherRecord : parent.getChildRecords()) {

			if (escherRecord instanceof EscherClientAnchorRecord) {
				ret.add(new ClientAnchorInfo(sheet, (EscherClientAnchorRecord) escherRecord));
			}

			// Only records with children are descended into; anchors found at any depth are
			// collected.
			if (escherRecord.getChildRecords().size() > 0) {
				getClientAnchorRecords(sheet, escherRecord, depth + 1, ret);
			}
		}
	}
    /**
     * Pairs an anchor record with the sheet it was found on, since the record does not carry the
     * sheet itself.
     */
    private static class ClientAnchorInfo {
        public HSSFSheet sheet;
        public EscherClientAnchorRecord clientAnchorRecord;

        public ClientAnchorInfo(HSSFSheet sheet, EscherClientAnchorRecord clientAnchorRecord) {
            this.sheet = sheet;
            this.clientAnchorRecord = clientAnchorRecord;
        }
    }

	/**
	 * A picture read from a workbook: its sheet, its raw data and its anchor. The anchor is stored
	 * in the clientAnchor field inherited from AbstractExcelPicture, which derives the top-left
	 * cell used for placement.
	 */
	public static class ExcelPicture extends AbstractExcelPicture {
		private final HSSFWorkbook workbook;
		private final HSSFSheet sheet;
		private final HSSFPictureData pictureData;

		public ExcelPicture(HSSFWorkbook workbook, HSSFSheet sheet, HSSFPictureData pictureData,
							EscherClientAnchorRecord clientAnchor) {
			this.workbook = workbook;
			this.sheet = sheet;
			this.pictureData = pictureData;
			// clientAnchor is declared in the superclass; it is assigned here so the superclass
			// can work out the anchor cell.
			this.clientAnchor = clientAnchor;
		}

		public HSSFSheet getSheet() {
			return sheet;
		}

		@Override
		public byte[] getData() {
			// Returns the raw picture bytes held by POI, which dealWithImage decodes into an
			// image.
			return pictureData.getData();
		}
	}
}
