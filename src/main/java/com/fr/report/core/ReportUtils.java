/*
 * Collects static helpers for report templates and their results, and runs two checks in the class
 * initializer that must pass before any helper can be used. Most lookups read a value from the
 * workbook's own attributes and fall back to the global ReportWebAttr, PrintConfig or
 * WatermarkConfig when the template has none. widgetIconMap is the only shared state: it is filled
 * once, on the first icon request, and read by createWidgetIcon. Other helpers clip rectangles and
 * swap paper sides by orientation. The rest render a table-data preview as JSON, check whether a
 * sheet suits layered reporting, and re-run result formulas along with the cells linked to them.
 */
package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.TableData;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.io.AttrMark;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.config.PrintConfig;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.decision.config.WatermarkConfig;
import com.fr.decision.security.WatermarkData;
import com.fr.form.FormOperator;
import com.fr.form.ui.Button;
import com.fr.form.ui.CheckBox;
import com.fr.form.ui.CheckBoxGroup;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.ComboCheckBox;
import com.fr.form.ui.CustomToolBarButton;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.FileEditor;
import com.fr.form.ui.FreeButton;
import com.fr.form.ui.IframeEditor;
import com.fr.form.ui.Label;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.NumberEditor;
import com.fr.form.ui.Password;
import com.fr.form.ui.Radio;
import com.fr.form.ui.RadioGroup;
import com.fr.form.ui.TextArea;
import com.fr.form.ui.TextEditor;
import com.fr.form.ui.TreeComboBoxEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.cell.FormulaRelation;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.Printer;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.button.AppletPrint;
import com.fr.report.web.button.Edit;
import com.fr.report.web.button.Email;
import com.fr.report.web.button.Excel;
import com.fr.report.web.button.ExcelL;
import com.fr.report.web.button.ExcelO;
import com.fr.report.web.button.ExcelS;
import com.fr.report.web.button.Export;
import com.fr.report.web.button.FlashPrint;
import com.fr.report.web.button.NewPrint;
import com.fr.report.web.button.PDF;
import com.fr.report.web.button.PDFPrint;
import com.fr.report.web.button.PageSetup;
import com.fr.report.web.button.Print;
import com.fr.report.web.button.PrintPreview;
import com.fr.report.web.button.Scale;
import com.fr.report.web.button.ServerPrint;
import com.fr.report.web.button.Word;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.page.SetPrinterOffset;
import com.fr.report.web.button.write.AppendColumnRow;
import com.fr.report.web.button.write.CustomizeImportExcelData;
import com.fr.report.web.button.write.DeleteColumnRow;
import com.fr.report.web.button.write.ImportExcelData;
import com.fr.report.web.button.write.ShowCellValue;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.SubmitForcibly;
import com.fr.report.web.button.write.Verify;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.web.attr.ReportWebAttr;

import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class ReportUtils{
	/**
	 * Maps a widget or toolbar button class to its icon; it stays empty until initIconMap runs,
	 * and its emptiness is the only sign that it has been filled.
	 */
	private static Map<Class<? extends Widget>, Icon> widgetIconMap;
	
	static {
		//智能防破解, 确认该类的签名没有被修改掉，并且时间也对得上
		verifyFineAssist();
		// The two checks run before the map is created; if either throws, the RuntimeException
		// escapes the static initializer, the class fails to initialize, and every later use of
		// ReportUtils fails with it.
		verifyLicense();
		widgetIconMap = new HashMap<>();
	}

	/**
	 * Holds only static helpers, so instances are never created.
	 */
	private ReportUtils() {
	}	

	public static int getPolySheetIndex(TemplateReport report) {
		if (report == null) {
			return 0;
		}
		// Sheets are compared by reference, not equals, so only the very report object held by the
		// book matches; a report not found in its book also yields 0, the same as the first sheet.
		int index = 0;
		FineBook tbook = report.getBook();
		int template_count = tbook.getReportCount();
		for (int i = 0; i < template_count; i++) {
			if (tbook.getReport(i) == report) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 初始化所有的Widget和btn的Icon map.
	 */
	public static void initIconMap() {
		// A non-empty map means filling already happened, so later calls return at once and cost
		// nothing.
		if (!widgetIconMap.isEmpty())
			return;
		initWidgetIconMap();
		initBtnIconMap();

		// Form icons are merged after the built-in entries, so for any class present in both, the
		// form operator's icon replaces the built-in one.
		FormOperator operator = StableFactory.getMarkedInstanceObjectFromClass("FormOperator", FormOperator.class);
		if (operator != null) {
			widgetIconMap.putAll(operator.getFormIconMap());
		}

		// Put last, so this icon for SetPrinterOffset wins over any earlier entry for that class.
		widgetIconMap.put(SetPrinterOffset.class, IOUtils.readIcon("/com/fr/web/images/pianyi.png"));
	}

	private static void initWidgetIconMap() {
		// The submit button class is found through a marker at run time and is added only when
		// that marker resolves to a class.
		if (StableFactory.getMarkedClass("SubmitButton", Widget.class) != null) {
			widgetIconMap.put(StableFactory.getMarkedClass("SubmitButton", Widget.class), IOUtils.readIcon("/com/fr/web/images/form/resources/preview_16.png"));
		}
		widgetIconMap.put(Button.class, IOUtils.readIcon("/com/fr/web/images/form/resources/button_16.png"));
		widgetIconMap.put(TextEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/text_field_16.png"));
		widgetIconMap.put(DateEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/date_16.png"));
		widgetIconMap.put(TreeEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/tree_16.png"));
		widgetIconMap.put(TreeComboBoxEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/comboboxtree.png"));
		widgetIconMap.put(CheckBoxGroup.class, IOUtils.readIcon("/com/fr/web/images/form/resources/checkbox_group_16.png"));
		widgetIconMap.put(RadioGroup.class, IOUtils.readIcon("/com/fr/web/images/form/resources/button_group_16.png"));
		widgetIconMap.put(NumberEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/number_field_16.png"));
		widgetIconMap.put(Label.class, IOUtils.readIcon("/com/fr/web/images/form/resources/label_16.png"));
		widgetIconMap.put(FreeButton.class, IOUtils.readIcon("/com/fr/web/images/form/resources/button_16.png"));
		widgetIconMap.put(FileEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/file_up.png"));
		widgetIconMap.put(MultiFileEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/files_up.png"));
		widgetIconMap.put(ComboBox.class, IOUtils.readIcon("/com/fr/web/images/form/resources/combo_box_16.png"));
		widgetIconMap.put(ComboCheckBox.class, IOUtils.readIcon("/com/fr/web/images/form/resources/combo_check_16.png"));
		widgetIconMap.put(CheckBox.class, IOUtils.readIcon("/com/fr/web/images/form/resources/check_box_16.png"));
		widgetIconMap.put(Password.class, IOUtils.readIcon("/com/fr/web/images/form/resources/password_field_16.png"));
		widgetIconMap.put(TextArea.class, IOUtils.readIcon("/com/fr/web/images/form/resources/text_area_16.png"));
		widgetIconMap.put(IframeEditor.class, IOUtils.readIcon("/com/fr/web/images/form/resources/iframe_16.png"));
		widgetIconMap.put(Radio.class, IOUtils.readIcon("/com/fr/web/images/form/resources/radio_button_16.png"));
	}

	/**
	 * Several export and import buttons share the same excel image, and NewPrint and Print share
	 * one print image.
	 */
	private static void initBtnIconMap() {
		widgetIconMap.put(Submit.class, IOUtils.readIcon("/com/fr/web/images/submit.png"));
		widgetIconMap.put(FlashPrint.class, IOUtils.readIcon("/com/fr/web/images/flashPrint.png"));
		widgetIconMap.put(AppletPrint.class, IOUtils.readIcon("/com/fr/web/images/appletPrint.png"));
		widgetIconMap.put(PDF.class, IOUtils.readIcon("/com/fr/web/images/pdf.png"));
		widgetIconMap.put(PDFPrint.class, IOUtils.readIcon("/com/fr/web/images/pdfPrint.png"));
		widgetIconMap.put(ServerPrint.class, IOUtils.readIcon("/com/fr/web/images/serverPrint.png"));
		widgetIconMap.put(Email.class, IOUtils.readIcon("/com/fr/web/images/email.png"));
		widgetIconMap.put(Excel.class, IOUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(ExcelO.class, IOUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(ExcelS.class, IOUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(ExcelL.class, IOUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(Word.class, IOUtils.readIcon("/com/fr/web/images/word.png"));
		widgetIconMap.put(PageSetup.class, IOUtils.readIcon("/com/fr/web/images/pageSetup.png"));
		widgetIconMap.put(Export.class, IOUtils.readIcon("/com/fr/web/images/export.png"));
		widgetIconMap.put(PageNavi.class, IOUtils.readIcon("/com/fr/web/images/pageNumber.png"));
		widgetIconMap.put(First.class, IOUtils.readIcon("/com/fr/web/images/first.png"));
		widgetIconMap.put(Last.class, IOUtils.readIcon("/com/fr/web/images/last.png"));
		widgetIconMap.put(Previous.class, IOUtils.readIcon("/com/fr/web/images/previous.png"));
		widgetIconMap.put(Next.class, IOUtils.readIcon("/com/fr/web/images/next.png"));
		widgetIconMap.put(Scale.class, IOUtils.readIcon("/com/fr/web/images/scale.png"));
		widgetIconMap.put(NewPrint.class, IOUtils.readIcon("/com/fr/web/images/print.png"));
		widgetIconMap.put(Print.class, IOUtils.readIcon("/com/fr/web/images/print.png"));
		widgetIconMap.put(AppendColumnRow.class, IOUtils.readIcon("/com/fr/web/images/appendRow.png"));
		widgetIconMap.put(DeleteColumnRow.class, IOUtils.readIcon("/com/fr/web/images/deleteRow.png"));
		widgetIconMap.put(Verify.class, IOUtils.readIcon("/com/fr/web/images/verify.png"));
		widgetIconMap.put(SubmitForcibly.class, IOUtils.readIcon("/com/fr/web/images/save2.png"));
		widgetIconMap.put(ShowCellValue.class, IOUtils.readIcon("/com/fr/web/images/showValue.png"));
		widgetIconMap.put(ImportExcelData.class, IOUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(CustomizeImportExcelData.class, IOUtils.readIcon("/com/fr/web/images/excel.png"));
		widgetIconMap.put(PrintPreview.class, IOUtils.readIcon("/com/fr/web/images/preview.png"));
		widgetIconMap.put(Edit.class, IOUtils.readIcon("/com/fr/web/images/edit.png"));
		widgetIconMap.put(CustomToolBarButton.class, IOUtils.readIcon("/com/fr/web/images/custom_widget.png"));
	}

	@SuppressWarnings("rawtypes")
	public static Icon createWidgetIcon(Class c) {
		// Fills the map lazily, so callers need no separate setup step.
		initIconMap();
		Icon icon = widgetIconMap.get(c);
		if (icon == null) {
			// Any class without an entry, including null, gets the custom widget image as a
			// fallback instead of null.
			icon = IOUtils.readIcon("com/fr/web/images/custom_widget.png");
		}
		return icon;
	}

	/**
	 * 根据四个点的坐标生成Rectangle.
	 * <p>
	 * 如果 四个坐标中, 任意一个坐标超越了传入的belongArea的范围, 则自动修正为belongArea的边界值
	 * 
	 * @param x1
	 *            左下角点的横坐标
	 * @param x2
	 *            右上角点的横坐标
	 * @param y1
	 *            左下角点的纵坐标
	 * @param y2
	 *            右上角点的纵坐标 这四个参数, 确定的矩形选区, 由belongArea的边界确定.
	 * @param areaX1
	 *            belongArea左下角点的横坐标
	 * @param areaX2
	 *            belongArea右上角点的横坐标
	 * @param areaY1
	 *            belongArea左下角点的纵坐标
	 * @param areaY2
	 *            belongArea右上角点的纵坐标
	 * 
	 * @return Rectangle 最后求解得到x1,x2,y1,y2重合的矩形选区
	 */
	public static Rectangle intersection(int x1, int x2, int y1, int y2, int areaX1, int areaX2, int areaY1, int areaY2) {
		int po_x1_, po_x2_, po_y1_, po_y2_; // po means position
		int start_x, start_y, width, height;

		// Each start edge is raised to the area's start and each end edge lowered to the area's
		// end; for example x1=2, x2=10 inside area 0..8 gives po_x1_=2 and po_x2_=8, so width is
		// 6.
		po_x1_ = x1 < areaX1 ? areaX1 : x1;
		po_y1_ = y1 < areaY1 ? areaY1 : y1;
		po_x2_ = x2 > areaX2 ? areaX2 : x2;
		po_y2_ = y2 > areaY2 ? areaY2 : y2;

		start_x = po_x1_;
		start_y = po_y1_;
		// If the selection lies wholly outside the area, the clamped end can fall below the
		// clamped start and the width or height comes out negative; the Rectangle is still built
		// with those values.
		width = po_x2_ - po_x1_;
		height = po_y2_ - po_y1_;

		if (width < Integer.MIN_VALUE) {
			width = Integer.MIN_VALUE;
		}

		if (height < Integer.MIN_VALUE) {
			height = Integer.MIN_VALUE;
		}

		return new Rectangle(start_x, start_y, width, height);
	}

	/**
	 * 获取FWB中的ReportWebAttr中的工具条BtnBar对象数组
	 * 
	 * @param book
	 *            报表
	 * @param type
	 *            工具条类型
	 * @return 工具条BtnBar对象数组
	 */
	public static ToolBarManager[] getToolBarFromWorkBook(FineBook book, int type) {
		ReportWebAttr att = book.getReportWebAttr();
		if(att==null){
			// The template's web attribute takes precedence, and the global one is used only when
			// the book has none.
			att=(ReportWebAttr)ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
		}
		ToolBarManager[] originalBBArray = null;
		// A null result comes back both when no attribute exists and when it has no toolbars for
		// this type.
		if ((att != null) && ((originalBBArray = att.getToolBarManagers(type)) != null)) {
			ToolBarManager[] bbArray = new ToolBarManager[originalBBArray.length];
			for (int i = 0; i < originalBBArray.length; i++) {
				try {
					// Each toolbar is cloned so the caller can change the returned toolbars
					// without touching the stored ones; one that cannot be cloned is replaced by a
					// default write toolbar, so the array has no null slots.
					bbArray[i] = (ToolBarManager) originalBBArray[i].clone();
				} catch (CloneNotSupportedException e) {
					bbArray[i] = ToolBarManager.createDefaultWriteToolBar();
				}
			}
			return bbArray;
		}
		return null;
	}

	/**
	 * 从FWB中获得PaperSetting的列表.
	 * <p>
	 * PaperSetting主要从ReportSettings得到
	 * 
	 * @param book
	 *            报表的FWB
	 * @param exportSetting
	 *            导出设置 导出设置会叠加在PaperSetting上作为最终的导出设置
	 * @return PaperSetting的列表
	 */
	public static List<PaperSettingProvider> getPaperSettingListFromWorkBook(FineBook book, Margin exportSetting) {
		if (book == null) {
			return null;
		}
		List<PaperSettingProvider> paperSettingList = new ArrayList<PaperSettingProvider>();
		for (int i = 0; i < book.getReportCount(); i++) {
			// Sheets without their own settings use the shared default settings, which are then
			// cloned like any other.
			ReportSettingsProvider reportSettings = book.getReport(i).getReportSettings();
			if (reportSettings == null) {
				reportSettings = ReportSettings.DEFAULTSETTINGS;
			}
			try {
				// The paper setting is cloned before the margins are changed, so the sheet's
				// stored margins keep their values.
				PaperSettingProvider ps = (PaperSettingProvider) reportSettings.getPaperSetting().clone();
				Margin margin = ps.getMargin();
				if (exportSetting != null) {
					// The export margins move top and left inward by adding and pull bottom and
					// right back by subtracting; for instance top 10 plus export top 2 gives 12,
					// and bottom 10 minus export bottom 2 gives 8.
					margin.setTop(margin.getTop().add(exportSetting.getTop()));
					margin.setLeft(margin.getLeft().add(exportSetting.getLeft()));
					margin.setBottom(margin.getBottom().subtract(exportSetting.getBottom()));
					margin.setRight(margin.getRight().subtract(exportSetting.getRight()));
				}
				paperSettingList.add(ps);
			} catch (CloneNotSupportedException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				// A failed clone is logged and ends the loop, so the list returned holds only the
				// sheets before that one.
				break;
			}
		}
		return paperSettingList;
	}

	public static List<PaperSettingProvider> getPaperSettingListFromWorkBook(FineBook book) {
		return getPaperSettingListFromWorkBook(book, null);
	}

	/**
	 * 从工作簿中获取打印设置，如果获取不到，则创建一个新的
	 * 
	 * @param book
	 *            工作簿
	 * @return 打印设置
	 */
	public static PrintSettingsAttrMark getPrintSettingsFromWorkbook(FineBook book) {
		// A freshly made settings object is marked invalid, so callers can tell that the book had
		// none of its own.
		PrintSettingsAttrMark settings = (PrintSettingsAttrMark) book.getAttrMark("PrintSettings");
		if (settings == null) {
			settings = new PrintSettingsAttrMark();
			settings.setValid(false);
		}
		return settings;
	}

	/**
	 * 从工作簿和全局环境中得到打印设置
	 * 
	 * @param book
	 *            工作簿
	 * @return 打印设置
	 */
	public static PrintSettingsAttrMark getPrintSettingsFromWorkbookAndGlobal(FineBook book) {
		PrintSettingsAttrMark settings = (PrintSettingsAttrMark) book.getAttrMark("PrintSettings");
		// Settings that are stored but flagged invalid are treated the same as missing ones and
		// replaced by the server settings.
		if (settings == null || !settings.isValid()) {
			settings = getPrintSettingsFromServerConfig();
		}
		return settings;
	}

	public static PrintSettingsAttrMark getPrintSettingsFromServerConfig() {
		// 打印设置
		PrintSettingsAttrMark settings = PrintConfig.getInstance().getPrintSettings();
		if (settings == null) {
			// A missing server configuration is created and written back, so later calls get that
			// same object.
			settings = new PrintSettingsAttrMark();
			PrintConfig.getInstance().setPrintSettings(settings);
		}
		return settings;
	}

	/**
	 * 从模板中获取水印属性，如果还获取不到，则创建新的，并设置是否有效为假
	 * 
	 * @param workBook
	 *            模板，可为空
	 * @return 水印套系
	 */
	public static WatermarkAttr getWatermarkAttrFromTemplate(AttrMark workBook) {
		WatermarkAttr watermarkAttr = null;
		// The template's attribute is cloned, so changes made by the caller stay out of the
		// template; a null workBook or a missing attribute yields a new attribute flagged invalid.
		if (workBook != null && (watermarkAttr = (WatermarkAttr) workBook.getAttrMark("WatermarkAttr")) != null) {
			watermarkAttr = watermarkAttr.clone();
		} else {
			watermarkAttr = new WatermarkAttr();
			watermarkAttr.setValid(false);
		}
		return watermarkAttr;
	}

	/**
	 * 从模板与全局中获取报表水印属性
	 * 
	 * @return 模板或全局中的水印属性
	 */
	public static WatermarkAttr getWatermarkAttrFromTemplateAndGlobal(AttrMark workBook) {
		WatermarkAttr watermarkAttr = getWatermarkAttrFromTemplate(workBook);
		// The global watermark is used only when the template has no valid one of its own.
		if (!watermarkAttr.isValid()) {
			watermarkAttr = getWatermarkAttrFromServerConfig();
		}
		return watermarkAttr;
	}

	public static WatermarkAttr getWatermarkAttrFromServerConfig() {
		// An invalid server configuration still yields a new, empty WatermarkAttr rather than
		// null.
		if (WatermarkConfig.getInstance().isValid()) {
			WatermarkData watermarkData = WatermarkConfig.getInstance().getWatermarkData();
			return new WatermarkAttr(watermarkData);
		}
		return new WatermarkAttr();
	}

	/**
	 * 获取浏览器背景
	 * 
	 * @param book
	 *            报表
	 * @return 浏览器背景
	 */
	public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
		Background bg = null;
		ReportWebAttr att;
		// A null book is allowed; it goes straight to the global attribute.
		if (book !=null && (att = book.getReportWebAttr()) != null) {
			bg = att.getBackground();
		}
		// The global background is used both when the book has no web attribute and when that
		// attribute's background is null; the result can still be null.
		if (bg == null) {
			att = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
			if (att != null) {
				bg = att.getBackground();
			}
		}
		return bg;
	}

	/**
	 * 获取浏览器客户端printer
	 * 
	 * @param book
	 *            报表
	 * @return 浏览器printer
	 */
	public static Printer getPrinterFromWorkBook(FineBook book) {
		Printer pt = null;
		ReportWebAttr att;
		if (book != null && (att = book.getReportWebAttr()) != null) {
			pt = att.getPrinter();
		}
		// Same fallback as for the background: the template printer first, then the global one,
		// and null when neither is set.
		if (pt == null) {
			att = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
			if (att != null) {
				pt = att.getPrinter();
			}
		}
		return pt;
	}

	public static ReportSettingsProvider getReportSettings(Report report) {
		if (report == null) {
			// A null report gets a fresh settings object that is attached to nothing.
			return new ReportSettings();
		}
		ReportSettingsProvider settingsProvider = report.getReportSettings();
		if(settingsProvider == null){
			// Missing settings are created and stored on the report, so later calls see the same
			// object.
			settingsProvider = new ReportSettings();
    		report.setReportSettings(settingsProvider);
		}
        return settingsProvider;
	}

	/**
	 * 工作表中是否有多层次报表，无论是否启用多层次报表
	 * 
	 * @param book
	 *            工作表
	 * @return 是否有多层次报表
	 */
	public static boolean hasLayerReport4Template(FineBook book) {
		if (book == null) {
			return false;
		}
		for (int i = 0; i < book.getReportCount(); i++) {
			Report report = book.getReport(i);
			// Only WorkSheet sheets are checked, and a sheet counts as soon as it has a layer
			// attribute, even if layering is switched off.
			if (report instanceof WorkSheet) {
				if (((WorkSheet) report).getLayerReportAttr() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 多层次报表是否可用
	 * 
	 * @param workSheet
	 *            多层报表
	 * @return 是否可用
	 */
	public static boolean isLayerReportUsable(WorkSheet workSheet){
		if (workSheet == null) {
			return false;
		}
		// Any floating element at all disqualifies the sheet.
		if (workSheet.floatIterator().hasNext()) {
			return false;
		}
		Iterator<TemplateCellElement> ceit = workSheet.cellIterator();
		String dsName = null;
		TemplateCellElement cellElement;
		while (ceit.hasNext()) {
			cellElement = ceit.next();
			if (cellElement.getValue() instanceof BaseChartCollection) {
				return false;
			}
            // or单元格的值为子报表
            if(cellElement.getValue() instanceof SubReport){
                return false;
            }
			// Every data column must name one and the same data set; for example A1 bound to ds1
			// and B1 bound to ds2 fails when B1 is reached.
			if (cellElement.getValue() instanceof DSColumn) {
				DSColumn dfColumn = (DSColumn) cellElement.getValue();
				if (dsName == null) {
					dsName = dfColumn.getDSName();
				} else if (!ComparatorUtils.equals(dsName, dfColumn.getDSName())) {
					return false;
				}
				// A data column filter disqualifies the sheet when it is a list condition with at
				// least one join condition, or any formula or common condition.
				if (dfColumn.getCondition() != null) {
					if (dfColumn.getCondition() instanceof ListCondition && ((ListCondition)dfColumn.getCondition()).getJoinConditionCount() > 0) {
						return false;
					}
					if (dfColumn.getCondition() instanceof FormulaCondition || dfColumn.getCondition() instanceof CommonCondition) {
						return false;
					}
				}
			}
			// A cell whose expand direction equals 1 disqualifies the sheet.
			if (cellElement.getCellExpandAttr() != null
					&& cellElement.getCellExpandAttr().getDirection() == 1) {
				return false;
			}
			// A cell that holds any widget disqualifies the sheet as well.
			if (cellElement.getWidget() != null) {
				return false;
			}
		}
		return true;
	}

	public static boolean isWebPageViewAtCenter(ReportWebAttr reportWebAttr) {
		WebPage webPage = getWebPageFromReportOrGlobal(reportWebAttr);
		// With no web page in either the report or the global attribute, the answer is false.
		return webPage == null ? false : webPage.isViewAtCenter();
	}

	public static boolean isWebPagePaintModel(ReportWebAttr reportWebAttr) {
		WebPage webPage = getWebPageFromReportOrGlobal(reportWebAttr);
		return webPage == null ? false : webPage.isShowAsImage();
	}
	public static boolean isWebPageTDHeavy(ReportWebAttr reportWebAttr) {
		WebPage webPage = getWebPageFromReportOrGlobal(reportWebAttr);
		return webPage == null ? false : webPage.isTDHeavy();
	}
	/**
	 * The report's own web page comes first; the global ReportWebAttr is read again for each check
	 * and again for the value it returns.
	 */
	private static WebPage getWebPageFromReportOrGlobal(ReportWebAttr reportWebAttr)
	{
		if(reportWebAttr != null && reportWebAttr.getWebPage() != null){
			return reportWebAttr.getWebPage();
		}
		else if(ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class) != null &&
			((ReportWebAttr)ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class)).getWebPage() != null)
		{
			return ((ReportWebAttr)ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class)).getWebPage();
		}
		return null;
	}

	/**
	 * 考虑页面设定的方向来确定纸张宽
	 */
	public static UNIT getPaperWidth(PaperSettingProvider ps) {
		UNIT paperWidth = UNIT.ZERO;

		if (ps != null) {
			PaperSize paperSize = ps.getPaperSize();
			
			// With orientation 1 the sides are swapped; for example a paper of width 210 and
			// height 297 gives width 297. A null setting gives ZERO.
			if (ps.getOrientation() == 1) {
				paperWidth = paperSize.getHeight();
			} else {
				paperWidth = paperSize.getWidth();
			}
		}
		
		return paperWidth;
	}

	/**
	 * 考虑页面设定的方向来确定纸张高
	 */
	public static UNIT getPaperHeight(PaperSettingProvider ps) {
		UNIT paperHeight = UNIT.ZERO;

		if (ps != null) {
			PaperSize paperSize = ps.getPaperSize();

			// Mirrors getPaperWidth: with orientation 1, the paper's width serves as the height.
			if (ps.getOrientation() == 1) {
				paperHeight = paperSize.getWidth();
			} else {
				paperHeight = paperSize.getHeight();
			}
		}

		return paperHeight;
	}
	
	/**
	 * 预览数据集的前rowCount行，返回json对象，其中content为html的table文本
	 * @param td 数据集
	 * @param rowCount 最多预览的行数
	 * @return 包含colModel和content的json对象
	 * @throws Exception 数据集为空时抛出
	 */
    public static JSONObject tableDataToFlexgridObject4WebPreview(TableData td, int rowCount) throws Exception {
        Tag table = new Tag("table");//use tag to build
        table.cls("frflex");
        //use json to desc.
        JSONArray colModels = new JSONArray();
        if (td != null) {
            DataModel dm = null;
            try {
            	 // The data is first copied into embedded table data capped at rowCount rows, so
            	 // the source is not read in full; the row loop also stops at rowCount.
            	 TableData embeddedTableData = EmbeddedTableData.embedify(td, null, rowCount);
            	 dm = embeddedTableData.createDataModel(null);
                 int columnCnt = dm.getColumnCount();
                 for (int j = 0; j < columnCnt; j++) {
                	 JSONObject colModel = new JSONObject();
                 	String cName = dm.getColumnName(j);
                
                 	// Each column is described once, by the same name for its label and its key,
                 	// with a fixed width of 100.
                 	colModel.put("display", cName).put("name", cName).put("sortable", "true").put("align", "center").put("width", 100);
                 	colModels.put(colModel);
                 } 
            	Tag tr = new Tag("tr");
                int cnt = dm.getRowCount();
                for (int i = 0; i < cnt && i < rowCount; i++) {
                    tr = new Tag("tr");                   
                    for (int j = 0; j < columnCnt; j++) {
                    	Tag td0 = new Tag("td");
                        Object cellEle = dm.getValueAt(i, j);
                        // Cell text is HTML-encoded, and null cells become empty text.
                        td0.sub(CodeUtils.htmlEncode(cellEle == null ? "" : cellEle.toString()));
                        tr.sub(td0);
                    }
                    table.sub(tr);
                }
            } catch (TableDataException e) {
            	// On failure, the column list is replaced by the single error column and a row
            	// carrying the message is added; rows already built stay in the table above it.
            	colModels = getFlexgridPreviewErrorTitle();
            	table.sub("<tr><td>get data error:" + e.getMessage() + "</td></tr>");
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }catch(Exception e){
            	colModels = getFlexgridPreviewErrorTitle();
            	table.sub("<tr><td>" + e.getMessage() + "</td></tr>");
            	FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            finally {
                // The data model is released whether the build succeeded or not.
                if (dm != null) {
                    dm.release();
                }
            }
            JSONObject json = new JSONObject();
            json.put("colModel", colModels);
            json.put("content", table.toHtml());
            return json;
        } else {
            // A null data set is the only case that throws out of this method; data errors are put
            // into the JSON instead.
            throw new Exception("tabledata is null");
        }

    }

	public static JSONArray getFlexgridPreviewErrorTitle() throws JSONException {
		JSONArray colModels = new JSONArray();
		JSONObject colModel0 = new JSONObject();
		// A single column 420 wide, used to display the error row.
		colModel0.put("display", "error").put("name", "error").put("align","center").put("width", 420);
		colModels.put(colModel0);
		return colModels;
	}

    /**
     * 重新计算结果公式
     * @param report 当前报表 
     * @param calculator 脚本计算器
     * @param cparameters 当前参数
     * @param rtit 结果单元格迭代器
     */
    public static List recalculate(Report report, Calculator calculator, Map cparameters, Iterator rtit) {
        // Formulas already executed are skipped in this form.
        return recalculate(report, calculator, cparameters, rtit, false);
    }

    /**
     * 重新计算结果公式,
     * @param report 当前报表
     * @param calculator 计算器
     * @param cparameters 当前参数
     * @param rtit 结果迭代器
     * @param isForceReExecute 是否强制执行
     */
    public static List recalculate(Report report, Calculator calculator, Map cparameters, Iterator rtit, boolean isForceReExecute) {
        ParameterMapNameSpace paraNameSpace = ParameterMapNameSpace.create(cparameters);
        // The parameter namespace is pushed before the cell namespace, and both are removed once
        // the loop ends; the lists stored as calculator attributes are cleared by
        // resetResultFormulaState at the end.
        calculator.pushNameSpace(paraNameSpace);
        calculator.setAttribute(ScriptUtils.REC_CE_LIST, new LinkedList());
        calculator.setAttribute(ScriptUtils.RES_FM_LIST, new ArrayList()); 
        calculator.pushNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
        List recList = new ArrayList();
        while (rtit.hasNext()) {
            ResultCellElement ce = (ResultCellElement) rtit.next();            
            Object value = ce.getValue();            
            if (value instanceof ResultFormula) {
            	ResultFormula rf = (ResultFormula)value;
            	if(isForceReExecute){
                    // The cell namespace is removed only while the formula is rewritten for this
                    // cell's position, then pushed back so that execution sees it again.
                    calculator.removeNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
            		String transferContent = calculator.exStatement(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ((ResultFormula)value).getContent());
            		calculator.pushNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
					rf.setTransferContent(transferContent);
                    // Only forced cells and the cells changed through links end up in the list
                    // returned; without forcing, the list holds only linked cells.
                    recList.add(ce);
                } else {
                	// Without forcing, each formula runs at most once until its executed flag is
                	// reset elsewhere.
                	if(rf.isExecuted()){
                		continue;
                	}
                }
            	
                ScriptUtils.executeCellElementResultFormula(calculator, rf, report, report.getBook(), ce, true);
                // The formula is flagged after it runs, so reaching the same cell again in this
                // pass skips it unless forced.
                rf.setExecuted();
                //处理关联单元格
                try{
                    dealLinkCells(report, recList, ce, value, cparameters);
                }catch (StackOverflowError e) {
                	FineLoggerFactory.getLogger().error("Death Cycle: "+ ce);
                }
            }
        }
        calculator.removeNameSpace(paraNameSpace);
        calculator.removeNameSpace(ScriptUtils.SIMPLE_CELL_NAMESPACE);
        ScriptUtils.resetResultFormulaState(calculator);
        return recList;
    }
    
    private static void dealLinkCells(Report report, List recList, ResultCellElement ce, Object value, Map cparameters){
        // Only result sheets that track formula relations can pass on changes; for other reports
        // this does nothing.
        if (report instanceof CalculatableResWorkSheet) {
            CalculatableResWorkSheet resultSheet = (CalculatableResWorkSheet) report;
            // The relation is looked up by the cell's column and row packed into one long key.
            FormulaRelation relation = resultSheet.getFormulaRelation(ColumnRow.toLongValue(ce.getColumn(), ce.getRow()));
                  try{
			if (relation != null) {
				Set set = relation.getLinkedCells();
				// A value change is fired only when the cell has at least one linked cell, and the
				// cells it changes are appended to the caller's list.
				if (set != null && !set.isEmpty()) {
					List ret = resultSheet.fireCellValueChange(ColumnRow.valueOf(ce.getColumn(), ce.getRow()), cparameters);
					recList.addAll(ret);
				}
			}
                  }catch(Exception e){}
        }
    }
    
    
    
    /**
    * x的y次幂对m取模
    * @param x 底数
    * @param y 幂
    * @param m 模
    * @return (x ^ y) mod m
    */
    private static long modularPower(long x, long y, long m){
        // Computes the power recursively: an even exponent squares the base and halves the
        // exponent, an odd one peels off one factor. For example x=3, y=4, m=5: z=3, then 4 with
        // y=2, then 1 with y=1, giving 1, which matches 81 mod 5.
        long z = x % m;
        // Zero checks come before any reduction, so y=0 yields 1 even when m is 1.
        if (y == 0) return 1;
        if (y == 1) return z;
        if ((y % 2) == 0)
            return modularPower( (z * z) % m, y / 2, m) % m;
        if ((y % 2) == 1)
            return (z * modularPower(z, y - 1, m)) % m;
        // Reached only for a negative exponent, whose remainder is -1, and then 0 is returned.
        return 0;
    }
    
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineCls = null;
        Class trailCls = null;
        try {
            // The class loader of FineAssist loads both accepted license classes; if either is not
            // found it stays null and the class check below decides alone.
            fineCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //Nothing to do
        }
        // The license object must be exactly one of the two loaded classes; subclasses fail this
        // check.
        if (license.getClass() != fineCls && license.getClass() != trailCls) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        // The license signature, raised to a fixed power under a fixed modulus, must equal the
        // current epoch second reduced modulo the same fixed bound; any mismatch throws.
        long code = modularPower(sign, 4922443l, 27578387l);
        if (System.currentTimeMillis() / 1000 % 20_000_000l != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean nativeCall;
        try {
            // FineAssist must declare a signature method and that method must be native; a missing
            // method fails the check at once.
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            int modifiers = method.getModifiers();
            nativeCall = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The current time in ten-second steps, reduced to four digits, must equal the signature
        // raised to a fixed power under a fixed modulus, and both this and the native check must
        // hold.
        long time = (System.currentTimeMillis()/10000) % 10000;
        long sign = FineAssist.signature();
        long code = modularPower(sign, 17690435l, 26693207l);
        if (!(nativeCall && time == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }




}
