/*
 * Builds the HTML td Tag for one report cell, including its span, size, id, background, hyperlink,
 * widget handling, content and tooltip. cell2Tag runs a fixed sequence in which each step writes
 * into the shared fields resTag, cellWidth, cellHeight and cellGUIAttr, so later steps depend on
 * earlier ones and one instance renders one cell per call. Subclasses supply the cell's position,
 * visibility, widget lookup and whether to draw content, and may override empty hooks around each
 * step. Plugins registered as CellValueProvider, CellTagTransformer and ReportHeavyTDProcessor can
 * change the value, the finished tag and the content wrapper. Loading the class first runs a
 * native-signature check and a license check, and either one can make initialization fail.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.ImageProvider;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.data.DataUtils;
import com.fr.file.WebImage;
import com.fr.form.ui.DateEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.js.HyperlinkUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.PaintUtils;
import com.fr.report.fun.CellTagTransformer;
import com.fr.report.fun.CellValueProvider;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Html;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.core.utils.StyleWithSize;
import com.fr.web.output.common.CellUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class CellHtmlWriter {

	/**
	 * Matches script elements with their bodies; [\d\D] also matches newlines, the match is
	 * non-greedy so adjacent scripts are removed one by one, and case is ignored. It is applied
	 * only to values shown as HTML in getHtmlValue.
	 */
	private static final Pattern PATTERN_SCRIPT = Pattern.compile("<script[^>]*>[\\d\\D]*?</script>"
			, Pattern.CASE_INSENSITIVE);

	static {
		// Runs once when the class is initialized; a RuntimeException from either check makes
		// initialization fail, so no writer of this class or its subclasses can be created.
		checkFineAssist();
		checkLicense();
	}

	/**
	 * repo
	 */
	protected Repository repo;
	/**
	 * resTag
	 */
	protected Tag resTag;
	/**
	 * 单元格宽度
	 */
	protected int cellWidth;
	/**
	 * 单元格长度
	 */
	protected int cellHeight;
	/**
	 * cellGUIAttr
	 */
	protected CellGUIAttr cellGUIAttr;

	/**
	 * 是否走了 heavy td的逻辑
	 */
	protected boolean heavy = false;

	/**
	 * Only stored and returned by its accessors in this class.
	 */
	private boolean isQuickModel = false;

	protected int reportIndex;

	/**
	 * Third part of the td id written by writeLocationID and columnRowPosition; stays 0 unless
	 * setTableID is called.
	 */
	protected int tableID = 0;

	protected ReportSettingsProvider reportSettings;

	/**
	 * When true, getValueWrapper uses a plain div even if a ReportHeavyTDProcessor plugin is
	 * registered.
	 */
	protected boolean isUseLightHeavyTD = true;

	/**
	 * Lists every grid position a cell covers in row-major order; a cell at column 2, row 5
	 * spanning 2 columns and 2 rows gives (2,5), (3,5), (2,6), (3,6). A span of 0 or 1 in both
	 * directions takes the single-position shortcut.
	 */
	public static ColumnRow[] retriveCellElementPositions(CellElement ce) {
		if (ce.getColumnSpan() <= 1 && ce.getRowSpan() <= 1){
			return new ColumnRow[]{ColumnRow.valueOf(ce.getColumn(), ce.getRow())};
		}
		int begin_row = ce.getRow(), begin_col = ce.getColumn(), rowSpan = ce.getRowSpan(), columnSpan = ce.getColumnSpan();
		List<ColumnRow> visitList = new ArrayList<ColumnRow>();
		for (int r = begin_row; r < begin_row + rowSpan; r++) {
			for (int c = begin_col; c < begin_col + columnSpan; c++) {
				visitList.add(ColumnRow.valueOf(c, r));
			}
		}
		return visitList.toArray(new ColumnRow[visitList.size()]);
	}

	/**
	 * 构造函数
	 */
	public CellHtmlWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
		this.repo = repo;
		this.reportIndex = reportIndex;
		this.reportSettings = reportSettings;
	}

	/**
	 * cellBox转tag
	 * @param rgb rgb
	 * @param wrc wrc
	 * @param cellCoverArea cellCoverArea
	 * @param zoomRegin zoomRegin
	 * @param calculator calculator
	 * @return tag
	 *
	 * @throws JSONException JSON异常
	 */
	public Tag cell2Tag(HtmlWriteCellBox rgb, WebReportCase wrc, Rectangle cellCoverArea, Rectangle zoomRegin,
						Calculator calculator) throws JSONException {

		// The built tag is left in resTag, and addTooltip4Tag may replace it, so the return value
		// is read only after both calls.
		Object raw_value = cell2Tag0(rgb, wrc, cellCoverArea, zoomRegin, calculator);

		addTooltip4Tag(calculator, raw_value);
		// calculateRawValue put the cell value under "$$$" for formulas evaluated during rendering
		// and tooltips; removing it stops the next cell from reading a stale value.
		calculator.remove("$$$");

		return resTag;
	}

	/**
	 * Order matters: resTag must exist before any step writes attributes, cellWidth and cellHeight
	 * feed the background and content, and cellGUIAttr must be non-null before calculateRawValue,
	 * because unwrapLobs reads it.
	 */
	private Object cell2Tag0(HtmlWriteCellBox rgb, WebReportCase wrc, Rectangle cellCoverArea, Rectangle zoomRegin, Calculator calculator) {
		CellElement ce = rgb.getCell();

		// 设置 cellTag上初始显示的只有单元格坐标的窗口属性
		setShowWidgetAttr(wrc);

		// 构造当前cell对应的tag
		initCellTagAndFillColumnRowSpan(cellCoverArea);

		// 隐藏列
		int pixCol = wrc.getColumnPixWidth(ce.getColumn());
		// A column with zero pixel width still gets a td so row and column spans stay aligned, but
		// the td is hidden.
		hideCellWhenNeed(pixCol);

		// 计算单元格宽高
		calculateCellWidthAndHeight(wrc, zoomRegin);

		// 确保cellGUIAttr不为空
		this.makeSureCellGUIAttrNotEmpty(ce);

		// 判断ce是不是有超链
		Tag hyperTag = dealWithHyperlinkGroup(ce, resTag);

		// The subclass may return null, in which case no id is written and null is passed on to
		// widget handling.
		ColumnRow cr = createAndMarkColumnRow(rgb);

		/* 计算显示值 */
		Object value = this.calculateRawValue(ce, calculator);

		// The list of common CSS is created per call and not kept after the background is written.
		if (shouldDrawBackground(rgb)) {
			List<String> commonCss = new ArrayList<String>();
			ReportHTMLWriterUtils.style2Css4Background(new StyleWithSize(ce.getStyle(), cellWidth, cellHeight), resTag, cellGUIAttr, repo, value, commonCss);
		}

		// Widget handling sees the raw value before any display formatting is applied.
		dealWidgetWhenNotEmpty(wrc, ce, cr, value, calculator);

		// Content goes into the link span when dealWithHyperlinkGroup created one, otherwise into
		// the td itself.
		dealContent(ce, hyperTag, value);

		processOtherAttributes(rgb, calculator);

		anyElse(rgb);

		return value;
	}

	/**
	 * 设置 cellTag上初始显示的只有单元格坐标的窗口属性
	 *
	 * @param wrc 网络报表执行器
	 */
	public void setShowWidgetAttr(WebReportCase wrc) {
		// Empty hook; subclasses override it to add attributes before the td is built.
		return;
	}


	public void dealContent(CellElement ce, Tag cellTag, Object value) {
		if (shouldDrawContent(value, ce, cellTag)) {
			dealBeforeDrawContent(ce);
			this.drawContent(ce, value, cellTag);
		}
	}

	public int getReportIndex() {
		return reportIndex;
	}

	/**
	 * 构造tag的td, 并设置这个td应该占多少行和列
	 */
	private void initCellTagAndFillColumnRowSpan(Rectangle visitRegion) {
		// A new td is created for every cell, which discards the tag left from the previous call.
		resTag = new Tag("td");

		// Width and height of the covered region count cells; a span of 1 leaves the attribute
		// out, which browsers treat as 1.
		if (visitRegion.width > 1) {
			resTag.attr("colSpan", (visitRegion.width) + "");
		}
		if (visitRegion.height > 1) {
			resTag.attr("rowSpan", (visitRegion.height) + "");
		}
	}

	private void hideCellWhenNeed(int pixCol) {
		if (pixCol == 0) {// 0的话不显示
			resTag.css("display", "none");
		}
	}

	/**
	 *
	 * @param wrc 网络报表执行器
	 */
	private void calculateCellWidthAndHeight(WebReportCase wrc, Rectangle zoomRegin) {
		Dimension cellDim = CellUtils.calculateCellDimension(wrc, zoomRegin);
		cellWidth = cellDim.width;
		cellHeight = cellDim.height;

		// 浏览器需要时在td上设置宽度
		if (repo.getBrowser().isUseTDWidthInTable()) {
			// Only for browsers that report they need an explicit td width; otherwise the width is
			// left to the table layout.
			resTag.attr("width", cellWidth + "");
		}
	}

	/**
	 * 将cellGUIAttr变量指向不为null的attr
	 * @param ce 单元格对象
	 */
	public void makeSureCellGUIAttrNotEmpty(CellElement ce) {
		this.cellGUIAttr = ce.getCellGUIAttr();
		if (cellGUIAttr == null) {
			// Later code reads cellGUIAttr without null checks, so it falls back to the shared
			// default attributes.
			cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}
	}

	private ColumnRow createAndMarkColumnRow(HtmlWriteCellBox rgb) {

		ColumnRow cr = getColumnRowOfBox(rgb);

		// writeLocationID and columnRowPosition both set id to "<cr>-<reportIndex>-<tableID>" by
		// default, so the second call overwrites the first with the same value unless a subclass
		// overrides one of them.
		if (cr != null) {
			writeLocationID(cr);
			columnRowPosition(cr);
		}

		return cr;
	}

	public Object calculateRawValue(CellElement ce, Calculator calculator) {

		Object value = this.calculateRawValue(ce);

		processUnwrappedRawValue(ce, value);

		// Makes the value visible to formulas as "$$$" until cell2Tag removes it.
		calculator.set("$$$", value);

		return value;
	}

	/**
	 * 计算ce的value, 剥掉公式和大对象的包裹
	 *
	 * @param ce 单元格对象
	 * @return 值
	 */
	public Object calculateRawValue(CellElement ce) {
		Object value = this.getRawValue(ce);

		if (value instanceof BaseFormula) {
			// The hook sees the formula itself before it is replaced by its result.
			processFormula(ce, (BaseFormula) value);

			value = dealWithValue4Formula((BaseFormula) value);
		}

		// Both plain values and formula results go through the same large-object unwrapping.
		return unwrapLobs(ce, value);
	}

	private void addTooltip4Tag(Calculator calculator, Object value) {
		// Tooltip text is processed only when set, but the transformers below run on every cell
		// and can receive a null tooltip.
		String tooltip = cellGUIAttr.getTooltipText();
		if (tooltip != null) {
			resTag = DefaultCellTooltipProcessor.getInstance().process(calculator, this.resTag, tooltip, value);
		}
		// Each registered CellTagTransformer gets the tag returned by the one before it, so the
		// registry's iteration order decides the final tag.
		Iterator it = ExtraReportClassManager.getInstance().getArray("CellTagTransformer").iterator();
		while (it.hasNext()) {
			CellTagTransformer transformer = (CellTagTransformer) it.next();
			resTag = transformer.process(calculator, resTag, tooltip, value);
		}
	}

	/**
	 * 是否用heavy td
	 *
	 * @param ce CE
	 * @return boolean
	 */
	public boolean showUseHeavy(CellElement ce) {
		// 3 表示单元格未设置, 取报表的缩放模式
		int adjustMode = ce.getCellGUIAttr() != null && ce.getCellGUIAttr().getAdjustMode() != 3 ?
				ce.getCellGUIAttr().getAdjustMode() : reportSettings.getShrinkToFitMode();
		// A cell adjust mode of 3 defers to the report's shrink-to-fit mode. A wrapper is used
		// unless the mode is 1 or 2, and the heavy flag forces it; for example, cell mode 3 with
		// report mode 1 gives 1 and returns false unless heavy is set.
		return (adjustMode != 1 && adjustMode != 2)
				|| isHeavy();
	}

	/**
	 * 将content写进cellTag里
	 * 此时cellTag已经是tag
	 *
	 * @param ce     ce
	 * @param value  java值
	 * @param cellTag 标签
	 */
	protected void drawContent(CellElement ce, Object value, Tag cellTag) {
		Style style = ce.getStyle();

		// The display value is unwrapped the same way as the raw value, so attachments and images
		// found here are also registered with the session.
		value = this.unwrapLobs(ce, getDisplayValue(ce, value));
		value = processDisplayValue(ce, style, value);
		// If a provider returns null, nothing is written and the td keeps only the attributes
		// already set.
		if (value == null) {
			return;
		}

		// Subclasses may return negative heights, which are clamped to 0 before sizing the
		// wrapper.
		int heightOfValueWrapper = Math.max(getHeightOfValueWrapper(ce), 0);
		Tag valueWrapper = getValueWrapper(cellTag, style, ce, heightOfValueWrapper);
		// Values that need painting go to the image path; everything else is written as text.
		if (shouldBeDisplayAsVerticalText(ce, style, value)) {
			displayVerticalText(style, value, valueWrapper, heightOfValueWrapper);
		} else {
			displayNormalText(ce, value, valueWrapper, heightOfValueWrapper);
		}
	}

	private Object processDisplayValue(CellElement ce, Style style, Object value) {
		if (value instanceof BaseFormula) {
			this.processFormula(ce, (BaseFormula) value);

			value = dealWithValue4Formula((BaseFormula) value);
		}

		// Each CellValueProvider receives the value returned by the previous one, together with
		// the cell's current width and height.
		Set<CellValueProvider> cellValueProviderSet = (Set<CellValueProvider>) (Set) ExtraReportClassManager.getInstance().getArray("CellValueProvider");
		for (CellValueProvider provider : cellValueProviderSet) {
			value = provider.processBeforeToTag(value, cellGUIAttr, style, cellWidth, cellHeight);
		}
		return value;
	}

	protected boolean shouldBeDisplayAsVerticalText(CellElement ce, Style style, Object value) {
		// An underline thicker than one unit cannot be drawn as text decoration, so it forces
		// painting.
		int underline = GraphHelper.getLineStyleSize(style.getFRFont().getUnderline());
		// Any one of these conditions sends the value to the painted path: vertical text, text
		// style 2 or 3, horizontal alignment 6, a painter, image or attachment value,
		// show-as-image, a thick underline or a non-zero rotation.
		return style.getVerticalText() == 1 || style.getTextStyle() == 3
				|| style.getTextStyle() == 2 || BaseUtils.getAlignment4Horizontal(style) == 6 ||
				value instanceof Painter || value instanceof Image || value instanceof Attachment || value instanceof WebImage
				|| value instanceof ImageProvider
				|| cellGUIAttr.isShowAsImage() || underline > 1 || style.getRotation() != 0;
	}

	/**
	 * 使用竖排的方式展示
	 * @param style style
	 * @param polySet 不可控素材
	 * @param valueWrapper value element
	 * @param heightOfValueWrapper 值的高度
	 */
	protected void displayVerticalText(Style style, Object polySet, Tag valueWrapper, int heightOfValueWrapper) {

		if (polySet instanceof String && cellGUIAttr.isShowAsHTML()) {
			// An HTML string that has to be painted is first rendered into an image of the full
			// cell size.
			polySet = PaintUtils.createHTMLContentBufferedImage((String) polySet, new Rectangle(cellWidth, cellHeight), 0, 0, style);
		}

		// Returns false by default; subclasses switch to the print-style painting.
		if (painterAsImage()){
			ReportHTMLWriterUtils.value2PaintableTag4Print(polySet, new StyleWithSize(style, cellWidth, heightOfValueWrapper), valueWrapper, repo);
		} else{
			ReportHTMLWriterUtils.value2PaintableTag(polySet, new StyleWithSize(style, cellWidth, heightOfValueWrapper), valueWrapper, repo);
		}

	}

	/**
	 * 正常的显示
	 * @param ce ce
	 * @param value 值
	 * @param valueWrapper value element
	 * @param heightOfValueWrapper 值的高度
	 */
	protected void displayNormalText(CellElement ce, Object value, Tag valueWrapper, int heightOfValueWrapper) {
		Html valueElement = this.getHtmlValue(ce, value, valueWrapper, heightOfValueWrapper);
		// getHtmlValue returns null for blank text or for a non-editor widget; the wrapper is then
		// left empty.
		if (valueElement != null) {
			valueWrapper.sub(valueElement);
		}
	}

	protected Html getHtmlValue(CellElement ce, Object rawValue, Tag valueWrapper, int heightOfValueWrapper) {
		Style style = ce.getStyle();
		String strV = null;

		Widget widget = getWidgetOfCell(ce);

		if (cellGUIAttr.isShowAsHTML()) {
			valueWrapper.attr("showAsHtml", "true");
			// With a non-editor widget the widget shows the value, so strV stays null and no text
			// is produced.
			if (widget == null || (widget.isEditor())) {
				strV = Utils.objectToString(rawValue);
				// Script elements are removed and all other markup is kept, because the value is
				// meant to render as HTML.
				strV = PATTERN_SCRIPT.matcher(strV).replaceAll("");
			}
		} else {
			if (widget == null || widget.isEditor()) {
				// Text is formatted with the cell's own format. The style may be adjusted to fit
				// that text into cellWidth by heightOfValueWrapper at the repository's resolution,
				// and the text is HTML-encoded after that.
				String cellV = Style.valueToText(rawValue, ce.getStyle().getFormat());
				strV = cellV;
				style = Style.modCellStyleString(cellWidth, heightOfValueWrapper, cellV, style, repo.getResolution());
				strV = CodeUtils.htmlEncode(strV);
			}
		}
		Html text = null;
		if (StringUtils.isNotBlank(strV)) {
			text = new TextHtml(strV);
			// Subscript wins when both subscript and superscript are set; the check reads the
			// possibly adjusted style.
			if (style.getFRFont().isSubscript()) {
				text = new Tag("sub").sub(text);
			} else if (style.getFRFont().isSuperscript()) {
				text = new Tag("sup").sub(text);
			}
		}
		return text;
	}

	private void dealWidgetWhenNotEmpty(WebReportCase wrc, CellElement ce, ColumnRow cr, Object value, Calculator calculator) {
		Widget widget = getWidgetOfCell(ce);
		if (widget != null) {// 设置了编辑元素后的逻辑
			processWidget(wrc, ce, widget, value, cr, calculator);
		} else {// 没设定编辑元素
			processNoneWidget(wrc, ce, value, cr, calculator);
		}
	}

	/**
	 * 是否按打印的方式将内容输出为图片
	 * @return boolean
	 */
	protected boolean painterAsImage() {
		return false;
	}

	protected void columnRowPosition(ColumnRow cr) {
		// The id joins the cell position, sheet index and table number with hyphens, so cells with
		// the same position stay distinct across sheets and tables.
		resTag.attr("id", cr + "-" + reportIndex + "-" + tableID);
	}

	protected void writeLocationID(ColumnRow cr) {
		resTag.attr("id", cr + "-" + reportIndex + "-" + tableID);
	}

	protected abstract ColumnRow getColumnRowOfBox(HtmlWriteCellBox rgb);

	protected abstract boolean isVisible(HtmlWriteCellBox rgb);

	protected boolean shouldDrawBackground(HtmlWriteCellBox rgb) {
		// By default the background is drawn exactly when the subclass reports the box as visible.
		return isVisible(rgb);
	}

	protected abstract boolean shouldDrawContent(Object value, CellElement ce, Tag cellTag);

	/**
	 * 可以由子类覆盖掉该值
	 * @return int
	 * @param  ce 单元格
	 */
	public int getHeightOfValueWrapper(CellElement ce) {
		return cellHeight;
	}

	private Tag getValueWrapper(Tag cellTag, Style style, CellElement ce, int heightOfValueWrapper) {
		Tag res_elem = cellTag;
		// When no wrapper is needed, content goes straight into the td.
		if (showUseHeavy(ce)) {
			ReportHeavyTDProcessor processor = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");
			if(isUseLightHeavyTD || processor == null){
				// The light wrapper caps its height with max-height; a height of 40 gives
				// "max-height:40px", and the div is marked heavytd="light".
				res_elem = new Tag("div").css("max-height", heightOfValueWrapper + "px").attr("heavytd", "light");
				cellTag.sub(res_elem);
			}else {
				 // The plugin builds and attaches its own wrapper and receives this writer so it
				 // can read its state.
				 res_elem = processor.createTDWrapper(cellTag, style, ce, heightOfValueWrapper, cellWidth, repo, this);
			}
		}
		return res_elem;
	}

	public boolean skipValueWrapper(CellElement ce) {
		return false;
	}

	/**
	 * 取CELL值
	 * @param ce 单元格
	 * @return Object
	 */
	protected Object getRawValue(CellElement ce) {
		return ce.getValue();
	}

	/**
	 * 对于公式需要做一些处理
	 * @param ce 单元格
	 * @param obj 公式
	 *
	 */
	protected void processFormula(CellElement ce, BaseFormula obj) {

	}

	/**
	 * 处理剥离包裹后的原始值, 默认不处理
	 * @param ce 单元格
	 * @param value 值
	 *
	 */
	protected void processUnwrappedRawValue(CellElement ce, Object value){
		// nothing to do
	}

	/**
	 * 显示文本
	 * @param ce 单元格
	 * @param value 值
	 * @return Object
	 */
	protected Object getDisplayValue(CellElement ce, Object value) {
		return value;
	}

	protected abstract Widget getWidgetOfCell(CellElement ce);

	protected void processWidget(WebReportCase wrc, CellElement ce, Widget widget,
			Object value, ColumnRow cr, Calculator calculator) {
	}

	protected void processNoneWidget(WebReportCase wrc, CellElement ce, Object value, ColumnRow cr, Calculator calculator) {
	}

	/**
	 * 添加属性
	 * @param hwcb HTML单元格
	 * @param cal forumla计算器
	 */
	protected void processOtherAttributes(HtmlWriteCellBox hwcb, Calculator cal) {

	}

	protected void anyElse(HtmlWriteCellBox rgb) {

	}

	protected void dealBeforeDrawContent(CellElement ce) {

	}

	protected Tag dealWithHyperlinkGroup(CellElement ce, Tag resTag) throws JSONException {
		Tag hyperTag = resTag;
		NameJavaScriptGroup nameHyperlinkGroup = ce.getNameHyperlinkGroup();

		// With no hyperlinks the td is returned unchanged and content goes directly into it.
		if (nameHyperlinkGroup == null || nameHyperlinkGroup.size() <= 0) {
			return hyperTag;
		}
		Style style = ce.getStyle();
		// With no background or a plain color background, the link is put on a span inside the td;
		// with any other background the whole td becomes clickable.
		if (style.getBackground() == null || style.getBackground() instanceof ColorBackground) {
			hyperTag = new Tag("span");
			resTag.sub(hyperTag);
		}
		hyperTag.css("cursor", "pointer");
		// The click handler passes the browser event and the JavaScript built from the hyperlink
		// group to FR.doHyperlink.
		hyperTag.attr("onclick", "FR.doHyperlink(event||window.event, " + HyperlinkUtils.writeJSLinkContent(nameHyperlinkGroup, repo) + ", true)");

		// When no span was created, hyperTag is the td, so the td gets both classes.
		resTag.cls("celink");
		hyperTag.cls("linkspan");

		return hyperTag;
	}


	/**
	 * 当cell为空的时候处理
	 * @param resTag 标签
	 */
	public void dealWithEmptyHeight(Tag resTag) {
		resTag.css("display", "none");
	}

	/**
	 * 创建widget的配置项
	 * @param widget 外部可控
	 * @param value 值
	 * @param cr 单元格位置
	 * @param ce 单元格
	 * @param reportIndex 多sheet页签index
	 * @param tableID tableId
	 * @param cal forumla计算器
	 * @return json object
	 * @throws JSONException json异常
	 */
	protected JSONObject widget2ConfigWithJSONStyle(Widget widget, Object value, ColumnRow cr, CellElement ce, int reportIndex,
													String tableID, Calculator cal) throws JSONException {
		// Timestamps are passed on unchanged; other Date values are formatted with DATEFORMAT1; a
		// blank toString result replaces the value with that string.
		if (widget instanceof DateEditor && value != null && !(value instanceof Timestamp)) {
			String str = value.toString();
			if (StringUtils.isNotBlank(str)) {
				try {
					if (value instanceof Date) {
						value = DateUtils.DATEFORMAT1.format((Date) value);
					}
				} catch (Throwable e) {
					// If formatting throws, the value falls back to its plain string form and the
					// error is logged.
					value = str;
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			} else {
				value = str;
			}
		}
		JSONObject jo = widget.createJSONConfig(repo, cal, null);
		// The value is converted by the widget using the repository's calculator, not the cal
		// argument.
		jo.put("value", widget.value2Config(value, repo.getCalculator()));
		// widgetUrl is the token returned by checkoutObject for a JSON object holding the sheet
		// index, column and row, stored under tableID.
		jo.put("widgetUrl", repo
				.checkoutObject(new JSONObject().put("reportIndex", reportIndex).put("column", cr.getColumn()).put("row", cr.getRow()), tableID));
		jo.put("sessionID", RepositoryHelper.getSessionIDInfor(repo).getSessionID());
		// A new ColumnRow is built from the column and row alone.
		jo.put("location", ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
		jo.put("reportIndex", reportIndex);

		Style style = ce.getStyle();
		if (style != null) {
			jo.put("border", style.border2JSONObject());
		}

		if(widget instanceof WidgetDependProvider){
			Map<?, ?> widgetDependMap = ((WidgetDependProvider) widget).getDependenceMap();
			if(widgetDependMap != null) {
				jo.put("dependenceMap", widgetDependMap);
			}
		}
		// 多文件编辑器，dto和attachment类型都能用
		if (widget instanceof MultiFileEditor && (value instanceof FArray || value instanceof Attachment || value instanceof Image)) {
			// Marks multi-file editors whose value is an array, an attachment or an image so they
			// are treated as attachments.
			jo.put("attachment", true);
		}
		jo.put("fontSize", ce.getStyle().getFRFont().getSize());

		return jo;
	}

	protected String widget2Config(Widget widget, Object value, ColumnRow cr, CellElement ce, int reportIndex, String tableID, Calculator cal)
			throws JSONException {
		return widget2ConfigWithJSONStyle(widget, value, cr, ce, reportIndex, tableID, cal).toString();
	}

	protected Object dealWithValue4Formula(BaseFormula obj) {
		return obj.getResult();
	}

	protected Object unwrapLobs(CellElement ce, Object value) {
		// Resolves large objects according to the show-as-image and show-as-download flags and the
		// configured file name.
		value = DataUtils.resolveOtherValue(value, cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(), cellGUIAttr.getFileName(), false);
		if (value instanceof Attachment) {
			String id = ((Attachment) value).getID();
			// The attachment id is registered with the session via addImageID.
			RepositoryHelper.getSessionIDInfor(repo).addImageID(id);
		}
		return value;
	}

	/**
	 * 设置是否走 heavy td 逻辑
	 * @param heavy 是否走heavy td
	 */
	public void setHeavy(boolean heavy) {
		this.heavy = heavy;
	}

	/**
	 * 是否走了 heavy td的逻辑
	 * @return boolean
	 */
	public boolean isHeavy() {
		return heavy;
	}

	/**
	 * 是否走light的heavy td的逻辑
	 * @return light heavy
	 */
	public boolean isUseLightHeavyTD() {
		return isUseLightHeavyTD;
	}

	/**
	 * 设置是否走light的heavy td的逻辑
	 * @param isUseLightHeavyTD isUseLightHeavyTD
	 */
	public void setUseLightHeavyTD(boolean isUseLightHeavyTD) {
		this.isUseLightHeavyTD = isUseLightHeavyTD;
	}

	/**
	 * 给定tableID
	 * @param tableID table的编号
	 */
	public void setTableID(int tableID) {
		this.tableID = tableID;
	}

	public int getTableID(){
		return this.tableID;
	}

	/**
	 * 标签图
	 * @param pba 标签图
	 * @return 标签
	 */
	public Tag getTitleTag(PolyBlockAttr pba) {
		return null;
	}

	public void setQuickModel(boolean quickModel) {
		isQuickModel = quickModel;
	}

	public boolean isQuickModel() {
		return isQuickModel;
	}

	public boolean mayHideTailRows() {
		return false;
	}

	public void setTablePosition(Tag t) {
	}

	/**
	 * 求解<br/>
	 * <pre>x<sup>n</sup> mod p</pre>
	 *
	 * @param x base value.
	 * @param n pow value.
	 * @param p mod value.
	 * @return mod result.
	 */
	private static long modPow(long x, long n, long p) {
		// Reducing x first keeps every product below p squared.
		x %= p;
		if (n == 0) {
			return 1;
		} else if (n == 1) {
			return x;
		} else {
			// Exponentiation by squaring: even exponents square the base and halve n, odd ones
			// take out one factor. For modPow(3, 4, 7): 3 squared mod 7 is 2, then 2 squared mod 7
			// is 4, and n reaches 1, giving 4, which matches 81 mod 7.
			if (n % 2 == 0) {
				return modPow(x * x % p, n / 2, p) % p;
			} else if (n % 2 == 1) {
				return x * modPow(x, n - 1, p) % p;
			} else {
				return 0;
			}
		}
	}

	/**
	 * 校验license的类与签名
	 */
	private static void checkLicense() {
		License license = FRCoreContext.getLicense();
		Class<?> fineLicenseClass = null;
		Class<?> trailLicenseClass = null;
		try {
			// Both classes are loaded through FineAssist's class loader.
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		// license必须是指定的类
		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			// The license object must be exactly one of the two loaded classes; subclasses fail
			// the check.
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long signature = license.signature();
		// The license signature is raised to a fixed exponent under a fixed modulus; the result
		// must equal the current epoch second modulo 20000000.
		long number = modPow(signature, 4922443L, 27578387L);
		// 时间戳窗口验签
		long time = System.currentTimeMillis() / 1000 % 20000000;
		if (time != number) {
			throw new RuntimeException("Illegal license class signature:{code="
					+ number + ",signature=" + signature + "}.");
		}
	}

	/**
	 * 检查fine assist的签名
	 */
	private static void checkFineAssist() {
		try {
			// signature方法必须是native方法
			boolean flag = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[]) null).getModifiers() & Modifier.NATIVE) != 0;
			// Time is counted in 10-second units and taken modulo 10000, then compared with the
			// signature raised to a fixed exponent under a fixed modulus.
			long time = System.currentTimeMillis() / 10000 % 10000;
			long signature = FineAssist.signature();
			long number = modPow(signature, 17690435L, 26693207L);
			// Both conditions are required: signature must be declared native and its transformed
			// value must match the current time window.
			if (!flag || time != number) {
				throw new RuntimeException("Error to load fine assist, error message:{code="
						+ number + ",sign=" + signature + "}.");
			}
		} catch (NoSuchMethodException e) {
			// A missing signature method is rethrown unchecked, which also fails class
			// initialization.
			throw new RuntimeException(e);
		}
	}
} // CellHtmlWriter 结束
