/*
 * Builds the JSON for one report page. out() writes the page index, header and footer image
 * blocks, the page content, the charts found while walking that content, and the session id into
 * one JSONObject held by the outlet. Page content holds the background and one entry per clipped
 * page. Each clipped page is written as its layout, its rows of cell JSON, its float elements and
 * its pixel position. Every cell goes through the single cell outlet inherited from JSONOutlet,
 * which is resized and reset per cell, so cells are produced one at a time. Loading the class
 * repeats the parent's signature and license checks.
 */
package com.fr.web.output.json;

import com.fr.base.Base64;
import com.fr.base.DynamicNumberList;
import com.fr.base.Painter;
import com.fr.general.Background;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.NodeVisitorFactory;
import com.fr.web.output.common.ReportHFUtils;
import com.fr.web.output.exception.OutputException;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSONPageOutlet extends JSONOutlet {
	/**
	 * Kept across calls to out(), so a second call writes into the same object and overwrites its
	 * keys.
	 */
	private JSONObject output = new JSONObject();

	private ReportPageProvider reportPage;

	private boolean showHeaderAndFooter;

	public JSONPageOutlet(ReportPageProvider reportPage, Repository repository) {
		super(repository);
		this.reportPage = reportPage;
	}

	/**
	 * 输出当前分页的JSON内容
	 *
	 * @throws Exception
	 */
	@Override
	public JSONObject out() throws Exception {
		this.reportPage.writePageIndex(this.output);

		ReportSettingsProvider settings = reportPage.getReportSettings();
		// Margins and header height are converted at the repository's resolution, while clipped
		// page positions use a fixed 96 in unitToPix.
		int resolution = getRepo().getResolution();
		int pageWidth = reportPage.getWebPageWidth();
		int pageHeight = reportPage.getWebPageHeight();
		int topMargin = reportPage.getMarginTop().toPixI(resolution);
		int leftMargin = reportPage.getMarginLeft().toPixI(resolution);
		int bottomMargin = reportPage.getMarginBottom().toPixI(resolution);
		int rightMargin = reportPage.getMarginRight().toPixI(resolution);
		//页眉高度
		int headerHeight = this.showHeaderAndFooter ? settings.getHeaderHeight().toPixI(resolution) : 0;
		// Content starts below the top margin plus the header height, or right at the top margin
		// when the header height is taken as zero.
		int scrollTop = topMargin + headerHeight;

		output.putOpt("header", headerOutput(settings, topMargin, leftMargin, rightMargin, pageWidth));

		double containerWidth = pageWidth - leftMargin - rightMargin;
		double containerHeight = pageHeight
				- topMargin
				- bottomMargin
				- settings.getHeaderHeight().toPixD(resolution)
				+ settings.getFooterHeight().toPixD(resolution);
		//下方主内容层
		Rectangle2D.Double content = new Rectangle2D.Double(leftMargin, scrollTop, containerWidth, containerHeight);
		// One visitor per call to out(), passed down to every clipped page, cell and chart so it
		// can collect nodes while content is written.
		NodeVisitor visitor = NodeVisitorFactory.createNodeVisitor();
		output.putOpt("pageContent", pageContentOutput(content, visitor));

		// Must come after pageContentOutput, because the visitor only holds the chart nodes once
		// the content has been walked.
		output.putOpt("charts", visitor.findsToJSONArray("simplechart"));

		output.putOpt("sessionID", getRepo().getSessionID());

		output.putOpt("footer", footerOutput(settings, leftMargin, bottomMargin, rightMargin, pageWidth, pageHeight));

		return output;
	}

	/**
	 * 描述：获取ClippedPage的布局信息，rowHeight,colWidth,rowCount,colCount
	 *
	 * @param reportPage 分页对象
	 * @return JSONObject
	 * @throws JSONException
	 * @Return {@link JSONObject}
	 */
	private JSONObject pageLayoutInfoOutput(ClippedPageProvider reportPage)
			throws JSONException {
		// Holds the rowHeight and colWidth pixel arrays and rowCount and colCount. frozenColumn
		// and frozenRow are added only when a freeze point exists.
		JSONObject pageLayoutInfo = new JSONObject();
		fillRowHeightAndColWidth(reportPage, pageLayoutInfo);
		fillRowAndColCount(reportPage, pageLayoutInfo);
		fillFrozenInfo(pageLayoutInfo);
		return pageLayoutInfo;
	}

	@Override
	public JSONObject headerOutput(ReportSettingsProvider rs, int topMargin, int leftMargin, int rightMargin, int pageWidth)
			throws JSONException {
		JSONObject sheetRs = null;
		ReportHFProvider reportHF = reportPage.getHeader();

		if (reportHF != null) {
			Rectangle2D headerRectangle = new Rectangle2D.Double(
					leftMargin, topMargin,
					pageWidth - leftMargin - rightMargin,
					rs.getHeaderHeight().toPixD(getRepo().getResolution())
			);

			// Returns null when the page has no header or the box has no area. For example,
			// margins of 50 on an 800-wide page give width 700, but a header height of 0 still
			// gives null.
			if (headerRectangle.getWidth() > 0 && headerRectangle.getHeight() > 0) {
				sheetRs = createReportHF(reportHF, headerRectangle, reportPage, getRepo());
			}
		}

		return sheetRs;
	}

	@Override
	public JSONObject footerOutput(ReportSettingsProvider rs, int leftMargin, int bottomMargin, int rightMargin, int pageWidth, int pageHeight)
			throws JSONException {
		JSONObject sheetRs = null;
		ReportHFProvider reportHF = reportPage.getFooter();

		if (reportHF != null) {
			// The footer box sits just above the bottom margin: page height 1100, bottom margin 40
			// and footer height 60 put it at y = 1000.
			Rectangle2D footerRectangle = new Rectangle2D.Double(
					leftMargin,
					pageHeight - bottomMargin - rs.getFooterHeight().toPixD(getRepo().getResolution()),
					pageWidth - leftMargin - rightMargin,
					rs.getFooterHeight().toPixD(getRepo().getResolution())
			);

			if (footerRectangle.getWidth() > 0 && footerRectangle.getHeight() > 0) {
				sheetRs = createReportHF(reportHF, footerRectangle, reportPage, getRepo());
			}
		}

		return sheetRs;
	}

	/**
	 * 输出报表内容
	 *
	 * @param container
	 * @throws Exception
	 */
	public JSONObject pageContentOutput(Rectangle2D container, NodeVisitor visitor) throws Exception {
		JSONObject contentRs = new JSONObject();

		// 背景.
		contentRs.putOpt("background", createBackground(container));

		JSONArray detailA = new JSONArray();
		contentRs.put("detail", detailA);

		//ページ内容
		ClippedPageProvider cps[] = reportPage.getPages();
		// Clipped pages are written in the order getPages returns them; each is handed this outlet
		// and its result is cast to a JSONObject.
		for (ClippedPageProvider cp : cps) {
			detailA.put((JSONObject) cp.output(this, null, getRepo(), "", visitor));
		}

		return contentRs;
	}

	private JSONObject createReportHF(ReportHFProvider reportHF, Rectangle2D rectangle, ReportPageProvider reportPage, Repository repo) throws JSONException {
		JSONObject sheetRs = ((JSONObject) JSONFactory.createJSON(JSON.OBJECT))
				.put("x", rectangle.getX())
				.put("y", rectangle.getY())
				.put("width", rectangle.getWidth())
				.put("height", rectangle.getHeight());
		// The header or footer is drawn into an image for the rectangle and embedded as a Base64
		// PNG next to the rectangle's coordinates.
		sheetRs.put("image", Base64.encode(ReportHFUtils.createReportHFBufferedImage(reportHF, rectangle, reportPage, repo), "png"));
		return sheetRs;
	}

	/**
	 * 输出ClippedPage内容
	 *
	 * @param cp
	 * @return
	 */
	@Override
	public JSONObject clippedPageOutput(ClippedPageProvider cp, JSONObject outjo, String sheetid, NodeVisitor visitor)
			throws JSONException, OutputException {
		// Keys are written in this order: layout, rows of cells, floats, then x, y, width and
		// height from fillClippedPageXY.
		JSONObject clippedPageRs = new JSONObject();
		// tablayout信息
		clippedPageRs.put("pageLayoutInfo", pageLayoutInfoOutput(cp));

		// 写cellData
		clippedPageRs.put("cellData", cellsOutput(cp, visitor));

		// floatElement
		JSONArray floatArray = new JSONArray();
		clippedPageRs.put("floats", floatArray);
		Iterator<FloatElement> floatIterator = cp.floatIterator();
		while (floatIterator.hasNext()) {
			floatArray.put(writeFloatElement(floatIterator.next()));
		}

		fillClippedPageXY(cp, clippedPageRs);

		return clippedPageRs;
	}

	/**
	 * 描述：获取单元格的数据
	 *
	 * @param clippedPage
	 * @return
	 * @throws OutputException
	 * @throws JSONException
	 * @Return {@link JSONObject}
	 */
	private JSONObject cellsOutput(ClippedPageProvider clippedPage, NodeVisitor visitor)
			throws OutputException, JSONException {
		JSONObject cellsDataJSON = new JSONObject();
		fillRowsInfo(clippedPage, cellsDataJSON, visitor);
		return cellsDataJSON;
	}

	private void fillRowsInfo(ClippedPageProvider clippedPage, JSONObject cellsDataJSON, NodeVisitor visitor)
			throws OutputException, JSONException {
		JSONArray rows = new JSONArray();
		// One row object per index from 0 to getRowCount() - 1; a page with no rows yields an
		// empty rows array.
		for (int i = 0; i < clippedPage.getRowCount(); i++) {
			rows.put(rowOutput(clippedPage, i, visitor));
		}
		cellsDataJSON.put("rows", rows);
	}

	private void fillFrozenInfo(JSONObject pageLayoutInfo) throws JSONException {
		ReportPageAttrProvider reportPageAttr = this.reportPage.getReportPageAttr();
		// The frozen keys are left out entirely when there are no page attributes or no freeze
		// point.
		if (reportPageAttr == null) {
			return;
		}
		ColumnRow frozenPoint = reportPageAttr.getFreezeColumnRow();
		if (frozenPoint != null) {
			pageLayoutInfo.put("frozenColumn", frozenPoint.getColumn());
			pageLayoutInfo.put("frozenRow", frozenPoint.getRow());
		}

	}

	private void fillRowHeightAndColWidth(ClippedPageProvider clippePage, JSONObject pageLayoutInfo)
			throws JSONException {
		pageLayoutInfo.put("rowHeight",
				getPixJsonArray(clippePage.getRowHeightDynamicPixList()));
		pageLayoutInfo.put("colWidth",
				getPixJsonArray(clippePage.getColumnWidthDynamicPixList()));
	}

	private void fillRowAndColCount(ClippedPageProvider clippePage, JSONObject pageLayoutInfo) throws JSONException {
		pageLayoutInfo.put("rowCount", clippePage.getRowCount());
		pageLayoutInfo.put("colCount", clippePage.getColumnCount());
	}

	private JSONArray getPixJsonArray(DynamicNumberList pixList) {
		JSONArray pixArray = new JSONArray();
		// Copies values in index order, so entry i of the array matches row or column i of the
		// clipped page.
		for (int i = 0; i < pixList.size(); i++) {
			pixArray.put(pixList.get(i));
		}
		return pixArray;
	}

	/**
	 * 描述：
	 * 1.遍历所有单元格，其中使用map存储无数据的单元格,该单元格可能需要背景
	 *
	 * @param clippedPage
	 * @param rowNum
	 * @return
	 * @throws OutputException
	 * @throws JSONException
	 * @Return {@link JSONObject}
	 */
	private JSONObject rowOutput(ClippedPageProvider clippedPage, int rowNum, NodeVisitor visitor)
			throws OutputException, JSONException {
		Iterator it = clippedPage.getRow(rowNum);
		JSONObject rowJSON = new JSONObject();
		//获取单元格信息
		CellElement ce;
		// Starts with a 1x1 placeholder for every column of the row. Real cells then remove the
		// columns they cover, and the columns left over are written as placeholder cells, which
		// may carry a background.
		Map<Integer, CellElement> emptyCellMap = new HashMap<>();
		for (int i = 0; i < clippedPage.getColumnCount(); i++) {
			emptyCellMap.put(i, new DefaultTemplateCellElement(i, rowNum, 1, 1, null));
		}
		//对Clipped中存在单元格的进行过滤，只留存不存在单元格的行、列号
		JSONArray array = new JSONArray();
		while (it.hasNext()) {
			ce = (CellElement) it.next();
			// A cell covers columns col to col + span - 1. In a 5-column row, a cell at column 1
			// spanning 2 removes 1 and 2, leaving placeholders for 0, 3 and 4.
			for (int i = ce.getColumn(); i < ce.getColumn() + ce.getColumnSpan(); i++) {
				//去除与单元格重合的对象，当前单元格将会被独立加入到rowJSON中
				if (emptyCellMap.containsKey(i)) {
					emptyCellMap.remove(i);
				}
			}
			JSONObject jo = createCellJson(ce, clippedPage, visitor);
			array.put(jo);
		}
		// HashMap iteration order is not column order, which is why the combined list is sorted
		// below.
		for (CellElement ce2 : emptyCellMap.values()) {
			JSONObject jo = createCellJson(ce2, clippedPage, visitor);
			array.put(jo);
		}

		List list = array.toSimpleRecurseList();
		// Sorts by the integer col of each cell JSON, ascending; a pair where col cannot be read
		// compares as less.
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				int result = -1;
				try {
					JSONObject a = (JSONObject) o1;
					JSONObject b = (JSONObject) o2;
					int acol = a.getInt("col");
					int bcol = b.getInt("col");
					result = acol - bcol;
				} catch (JSONException e) {
					return -1;
				}
				return result;
			}

		});
		//销毁hashMap对象,释放内存
		emptyCellMap.clear();

		rowJSON.put("row", rowNum);
		// Cells come out as one array sorted by column, with real and placeholder cells mixed.
		rowJSON.put("cells", new JSONArray(list));

		return rowJSON;
	}

	/**
	 * 生成单元格的JSON信息
	 *
	 * @param ce
	 * @param clippedPage
	 * @return
	 * @throws JSONException
	 * @throws OutputException
	 */
	private JSONObject createCellJson(CellElement ce, ClippedPageProvider clippedPage, NodeVisitor visitor)
			throws JSONException, OutputException {
		// Pixel size of the cell including its spans: column widths 80, 100 and 60 with a cell at
		// column 1 spanning 2 give width 160.
		int width = sumPix(clippedPage.getColumnWidthDynamicPixList(), ce.getColumn(), ce.getColumnSpan());
		int height = sumPix(clippedPage.getRowHeightDynamicPixList(), ce.getRow(), ce.getRowSpan());
		Dimension diLocal = new Dimension(width, height);

		// The cell outlet is shared by all cells, so the dimension and the cell must be set right
		// before out(), and cell writes must not interleave.
		getCellOutlet().setCellDimension(diLocal);
		getCellOutlet().resetCell(ce);
		return getCellOutlet().out(visitor);
	}

	/**
	 * 根据范围计算对应的高度，宽度
	 *
	 * @param source
	 * @param beginIndex
	 * @param length
	 * @return
	 */
	private int sumPix(DynamicNumberList source, int beginIndex, int length) {
		int result = 0;
		int endIndex = beginIndex + length;
		// Sums entries beginIndex to beginIndex + length - 1; a length of 0 gives 0.
		for (int i = beginIndex; i < endIndex; i++) {
			result += source.get(i);
		}
		return result;
	}

	/**
	 * 输出图表内容
	 *
	 * @param cp
	 * @return
	 */
	@Override
	public JSONObject chartOutput(ClippedPageProvider cp, JSONObject outjo, Painter painterProvider, Dimension canvasSize, NodeVisitor visitor)
			throws JSONException {
		// The painter is sized to the canvas passed in, then given the clipped page's pixel
		// position like a cell page.
		JSONObject chartRs = painterProvider.toJSONObject(visitor, getRepo(), canvasSize.width, canvasSize.height);

		fillClippedPageXY(cp, chartRs);
		return chartRs;
	}

	private void fillClippedPageXY(ClippedPageProvider cp, JSONObject resultJO) throws JSONException {
		resultJO.put("x", unitToPix(cp.getOffsetX()));
		resultJO.put("y", unitToPix(cp.getOffsetY()));
		resultJO.put("width", unitToPix(cp.getActualWidth()));
		resultJO.put("height", unitToPix(cp.getActualHeight()));
	}

	private int unitToPix(UNIT unit) {
		// Always converts at 96, independent of the repository resolution used in out().
		return unit.toPixI(96);
	}

	private JSONObject writeFloatElement(FloatElement fe) {
		JSONObject rs;
		try {
			// A float that fails to serialize is logged and replaced by an empty object, so one
			// bad float does not stop the page.
			rs = fe.toJSONObject(getRepo());
		} catch (JSONException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);

			rs = new JSONObject();
		}

		return rs;
	}

	private JSONObject createBackground(Rectangle2D container) throws JSONException {
		Background bg = reportPage.getReportSettings().getBackground();
		// No background gives JSONObject.EMPTY. Otherwise the background is sized to the container
		// with fractions cut off, so a width of 700.6 becomes 700.
		return bg == null
				? JSONObject.EMPTY
				: bg.toJSONObject(getRepo(), new Dimension((int) container.getWidth(), (int) container.getHeight()));
	}

	@Override
	public JsonOutletType jsonOutletType() {
		// Chooses the page set of cell build actions in the parent constructor. It returns a
		// constant, so it can run before this class's fields are set.
		return JsonOutletType.Page;
	}

	static {
		// Runs after JSONOutlet's static checks, since the superclass is initialized first; a
		// throw here makes class initialization fail.
		verifyFineAssist17();
		verifyLicenseClass2();
	}

	/**
	 * Same exponentiation by squaring as the parent's modPow.
	 */
	private static long modPow45(long b, long e, long m) {
		long s = b % m;
		if (e == 0) return 1;
		if (e == 1) return s;
		if ((e % 2) == 0) {
			return (modPow45((s * s) % m, e / 2, m) % m);
		} else if ((e % 2) == 1) {
			return (s * modPow45(s, e - 1, m)) % m;
		}

		return 0L;
	}

	/**
	 * Same license check as the parent. The license class must exactly match one of the two loaded
	 * license classes, and the current epoch second modulo 20000000 must equal the
	 * signature-derived code.
	 */
	private static void verifyLicenseClass2() {
		License license = FRCoreContext.getLicense();

		Class fineClazz = null;
		Class trailClazz = null;

		try {
			fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}

		if (!(license.getClass() == fineClazz || license.getClass() == trailClazz)) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long ss = license.signature();
		long code = modPow45(ss, 4922443L, 27578387L);
		long interval = 20000000;
		if (System.currentTimeMillis() / 1000 % interval != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + ss + "}.");
		}
	}

	/**
	 * Same as the parent check: signature must be native, and the current ten-second bucket modulo
	 * 10000 must equal the derived code.
	 */
	private static void verifyFineAssist17() {
		boolean flag;
		try {
			Method signatureMethod = FineAssist.class.getDeclaredMethod("signature");
			flag = (signatureMethod.getModifiers() & 0x100) != 0;

		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		long interval = 10000;
		long systemTime = System.currentTimeMillis() / interval % interval;
		long sign = FineAssist.signature();
		long code = modPow45(sign, 17690435L, 26693207L);

		if (flag && systemTime == code) {

		} else {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}

}
