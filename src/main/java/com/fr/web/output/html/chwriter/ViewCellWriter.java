/*
 * Writes HTML table cells for a report page shown for viewing, attaching widget setup as JSON
 * attributes on each cell's tag, and in analysis mode turns tree-node toggle buttons into
 * clickable spans. While cells are written, tree-node cells are saved in treeNodeMap, grouped by
 * their box element's location. After every cell is written, dealWithAllTreeNodeRelation must run:
 * it finds each group's nearest tree-node ancestor, trims that ancestor's relative index list,
 * writes a "tree" JSON attribute onto each saved tag and then empties the map. Loading the class
 * runs two static signature checks that throw a RuntimeException, which stops the class from
 * initializing.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.Style;
import com.fr.cache.list.IntList;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportSettingsProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.reportcase.WebReportCase;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ViewCellWriter extends UneditableCellWriter {
	
/**
	 * is analysis mode
	 */
	private boolean analysis;
	/**
	 * Keys are box element locations, kept in first-seen order; a list is created only when a cell
	 * is added to it, so every stored list holds at least one entry.
	 */
	private ListMap<ColumnRow, List<CEAndTag>> treeNodeMap;

	/**
	 * Keeps one tree-node cell with the exact tag written for it and its display value, so the
	 * tree JSON can be added to that same tag later; parentCellElement stays null until the
	 * relation pass assigns an ancestor.
	 */
	private static class CEAndTag {

		private AnalyCellElement cellElement;
		private Tag tag;
		private Object value;
		private AnalyCellElement parentCellElement = null;

		CEAndTag(AnalyCellElement ce, Tag t, Object v) {
			this.cellElement = ce;
			this.tag = t;
			this.value = v;
		}
	}

	public ViewCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean analysis) {
		super(repo, reportIndex, reportSettings, false);
		this.analysis = analysis;
		treeNodeMap = new ListMap<ColumnRow, List<CEAndTag>>();		
	}

	/**
	 * Widget of cell.
	 * */
	@Override
	protected Widget getWidgetOfCell(CellElement ce) {
		// The cast is unchecked, so every cell passed here must implement WidgetAttrElem or a
		// ClassCastException is thrown.
		return ((WidgetAttrElem)ce).getWidget();
	}
	@Override
	public boolean mayHideTailRows() {
		return true;
	}
	
	@Override
	public boolean skipValueWrapper(CellElement ce) {
		// The value wrapper is skipped only for cells whose widget exists and is not an editor.
		return getWidgetOfCell(ce) != null && !getWidgetOfCell(ce).isEditor();
	}
	
	/**
	 * To deal with the widget, and will to be put the result to {@code resTag}.
     * @param wrc                  WebReportCase
     * @param ce                   CellElement
     * @param widget               widget
     * @param value                Object   
     * @param columnRow            columnRow 
     * @param c                    Calculator
	 */
	@Override
	protected void processWidget(WebReportCase wrc, CellElement ce, Widget widget, Object value, ColumnRow columnRow, Calculator c) {
		// Tree-node buttons return early, so they never get the widget, widgetWidth or
		// widgetHeight attributes; outside analysis mode dealWithTreeNodeButton adds nothing for
		// them.
		if (widget instanceof TreeNodeToggleButton) {
			dealWithTreeNodeButton(ce, value, c);
			return;
		}

		if (widget == null || widget.isEditor()) {
			return;
		}
		
		try {
			// Attributes are set only after the config is built, so a failure here leaves the tag
			// without any of the three widget attributes.
			JSONObject jsonObjectConfig = widget2ConfigWithJSONStyle(widget, value, columnRow, ce, 0, null, c);
			resTag.attr("widget", jsonObjectConfig);
			resTag.attr("widgetWidth", cellWidth + "");
			resTag.attr("widgetHeight", cellHeight + "");
		} catch (Exception ex) {
			FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
		}
	}
	
	/**
     * For analysis view, some widget must to deal with special situation.
     * Such as make tree node expand. or deal with somthing about charts.
     *
     * @param ce  column row element.
     * @return      whether the cell holds a tree node button or a chart related widget in analysis mode.
     */
	@Override
	public boolean needToDealWithTreeNodeButton(CellElement ce) {
		Widget widget = ((AnalyCellElement)ce).getWidget();
		// True only in analysis mode, and only for a tree toggle button or a widget that reports
		// itself as chart related.
		if (analysis && widget != null && (widget instanceof TreeNodeToggleButton || widget.isChartRelated())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Deal with the toggle tree button and Chart button(which is for analysis).
	 * @param ce    Cell Element
	 * @param value Object
	 * @param c    Calculator
	 */
	protected void dealWithTreeNodeButton(CellElement ce, Object value, Calculator c) {
		AnalyCellElement cellElement = (AnalyCellElement)ce;
		Widget widget = cellElement.getWidget();
		BoxElementBox boxElementBox = cellElement.getBoxElement().getBEB();
		// The key is the box element's column and row, not the cell's own, so all cells expanded
		// from one box share one map entry.
		ColumnRow columnRow = ColumnRow.valueOf(boxElementBox.getColumnIndex(), boxElementBox.getRowIndex());
		if (analysis && widget instanceof TreeNodeToggleButton) {
			Object displayVal = this.getDisplayValue(ce, value);
			resTag.attr("width", cellWidth + "");
			resTag.attr("height", cellHeight + "");
			// 保存好，之后生产JSON
			List<CEAndTag> l = treeNodeMap.get(columnRow);
			if (l == null) {
				l = new ArrayList<CEAndTag>();
				treeNodeMap.put(columnRow, l);
			}

			// The live resTag is stored, so attributes added later by pushTreeAttr land on the tag
			// already written for this cell.
			l.add(new CEAndTag(cellElement, resTag, displayVal));

			Tag treeNodeTag = new Tag("span");
			// With no "WidgetSwitcher" extra class registered the span gets "x-text
			// x-treenode-unexpand"; otherwise it gets the "-old" variant.
			String className = (ExtraClassManager.getInstance().getSingle("WidgetSwitcher") == null ? "x-text x-treenode-unexpand" : "x-text x-treenode-unexpand-old");
			String showValue = getHtmlShowText(displayVal, ce.getStyle());
			treeNodeTag.cls(className).css("cursor", "pointer")
							.attr("onclick", "javascript:FR.TreeNode.initNode(this);").sub(new TextHtml(showValue));
			// 这些Tag中只有一个Tag的sub才是TD的innerHTML
			if (resTag.getSubHtmlList() != null && resTag.getSubHtmlList().size() > 0) {
				((Tag)resTag.getSubHtmlList().get(0)).sub(treeNodeTag);
			} else {
				// The span goes into the first child tag when resTag has children, otherwise
				// straight into resTag.
				resTag.sub(treeNodeTag);
			}
			if (!hasChild((TreeNodeToggleButton)cellElement.getWidget())) {
				// Buttons for which hasChild returns false get the "no-child" class.
				resTag.cls("no-child");
			}
			dealWithTreeNodeSonList((TreeNodeToggleButton) cellElement
					.getWidget());
			String parName = getRelatedPar(cellElement);
			// relatedPar is written only when a non-empty name comes back.
			if (StringUtils.isNotEmpty(parName)) {
				resTag.attr("relatedPar", parName);
			}
		} else if (analysis && widget != null && widget.isChartRelated()) {
			/**
			 * Chart Related.
			 */
			String name = widget.getWidgetName();
			// When no value was passed, the session parameter named like the widget is used, if it
			// exists.
			if (value == null && StringUtils.isNotBlank(name)
					&& RepositoryHelper.getSessionIDInfor(repo).getParameterValue(name) != null) {
				value = RepositoryHelper.getSessionIDInfor(repo).getParameterValue(name);
			}
			try{
				resTag.attr("width", String.valueOf(cellWidth));
				resTag.attr("height", String.valueOf(cellHeight));
				// Unlike processWidget, the real reportIndex is passed here; a JSONException is
				// logged, leaving width and height already set.
				JSONObject jObj = widget2ConfigWithJSONStyle(widget, value, columnRow, ce, reportIndex, null, c);
				resTag.attr("widget", jObj);
			} catch (JSONException e){
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
	}
	
	private String getHtmlShowText(Object displayVal, Style style) {
		// The value is formatted with the style's format, then HTML-encoded before it becomes span
		// text; the style must not be null.
		return CodeUtils.htmlEncode(Style.valueToText(displayVal, style.getFormat()));
	}
	
	/**
	 * other flag.
	 */
	@Override
	protected void anyElse(HtmlWriteCellBox box) {
		// Only in analysis mode: "at" and "ast" are added when the analysis type is positive, and
		// "cef" holds the box element's location when one exists.
		if (analysis) {
			AnalyCellElement ce1 = (AnalyCellElement) box.getCell();
			int analysisType = ce1.getAnalysisType();
			if (analysisType > 0) {
				resTag.attr("at", analysisType + "").attr("ast", ce1.getSortType() + "");
			}
			BoxElement bei = ce1.getBoxElement();
			if (bei != null) {
				BoxElementBox beb = bei.getBEB();
				ColumnRow cf = ColumnRow.valueOf(beb.getColumnIndex(), beb.getRowIndex());
				resTag.attr("cef", cf.toString());
			}
		}
	}
	
	/**
	 * For Analysis, we treat the getShowValue's value as the display value.
	 * @return the showValue(direct showed value in the editor result)
	 */
	@Override
	protected Object getDisplayValue(CellElement ce, Object value) {
		// The passed value is ignored; the cell's own show value is always returned.
		return ((AnalyCellElement)ce).getShowValue();
	}
	
	/**
	 * Deal with the node relationships.
	 */
	public void dealWithAllTreeNodeRelation(Calculator c) {
		// Each group's first cell stands for the group: a first relative index of -1 means look
		// left for the ancestor, any other first entry means look up; a null or empty list leaves
		// levelUp at -1.
		for (int i = 0; i < treeNodeMap.size(); i++) {
			List<CEAndTag> l = treeNodeMap.getByIndex(i);
			AnalyCellElement parent = l.get(0).cellElement;
			IntList indexList = ((TreeNodeToggleButton) parent.getWidget()).getRelativeIndexList();
			BoxElementBox beb = parent.getBoxElement().getBEB();
			int levelUp = -1;
			boolean left = true;
			if(indexList != null && indexList.size() > 0){
				if(indexList.get(0) == - 1){
					left = true;
					levelUp = getLevel(beb, left, 0);
				} else {
					left = false;
					levelUp = getLevel(beb, left, 0);
				}
			}
			// levelUp counts box-parent steps to the nearest box that has its own group; for
			// example, if the left parent box has no group but its parent does, levelUp is 2 and
			// each cell walks two left neighbours.
			if (levelUp > 0) {
				for (int j = 0; j < l.size(); j++) {
					CEAndTag cAnd = l.get(j);
					AnalyCellElement parChild = cAnd.cellElement;
					AnalyCellElement levelUpCell = getLevelCell(parChild, levelUp, left);
					Widget parWidget = levelUpCell.getWidget();
					if(parWidget != null){
						IntList parIndexList = ((TreeNodeToggleButton) parWidget).getRelativeIndexList();
						IntList chilIndexList = ((TreeNodeToggleButton) parChild.getWidget()).getRelativeIndexList();
						// Indexes the child also holds are dropped from the ancestor's list, which
						// is then stored back on the ancestor's button.
						parIndexList = removeSonIdx(parIndexList, chilIndexList);
						((TreeNodeToggleButton) parWidget).setRelativeIndexList(parIndexList);
					}
					// The ancestor is recorded even when it has no widget.
					cAnd.parentCellElement = levelUpCell;
				}
				
			}
		}
		// pushTreeAttr reads the map, so it must run before clear; clearing leaves the map empty
		// for the next batch of cells.
		pushTreeAttr(c);
		treeNodeMap.clear();
	}

	private void pushTreeAttr(Calculator c) {
		for (int i = 0; i < treeNodeMap.size(); i++) {
			List<CEAndTag> l = treeNodeMap.getByIndex(i);
			for (int j = 0; j < l.size(); j++) {
				CEAndTag cAnd = l.get(j);
				AnalyCellElement ce = cAnd.cellElement;

				try {
					// Location here is the cell's own column and row, unlike the map key taken
					// from the box element.
					JSONObject jObj = treeNode2Config(ce.getWidget(), cAnd.parentCellElement,
							cAnd.value, ColumnRow.valueOf(ce.getColumn(), ce.getRow()), ce, reportIndex, null, c);
					cAnd.tag.attr("tree", jObj.toString());
				} catch (JSONException e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			}
		}
	}
	
	private JSONObject treeNode2Config(Widget widget, AnalyCellElement parCell, Object value, ColumnRow columnRow,
									   CellElement ce, int reportIndex, String divID, Calculator c) throws JSONException {
		JSONObject jsonObjectConfig = widget.createJSONConfig(repo, c, null);
		jsonObjectConfig.put("value", widget.value2Config(value, repo.getCalculator()));
		jsonObjectConfig.put("sessionID", repo.getSessionID());
		jsonObjectConfig.put("location", ColumnRow.valueOf(columnRow.getColumn(), columnRow.getRow()));
		jsonObjectConfig.put("reportIndex", reportIndex);
		jsonObjectConfig.put("needInit", false);
		if(parCell != null){
			jsonObjectConfig.put("parNode", ColumnRow.valueOf(parCell.getColumn(), parCell.getRow()));
		} else {
			// Without an ancestor, parNode is the string "null", not a JSON null.
			jsonObjectConfig.put("parNode", "null");
		}
		return jsonObjectConfig;
	}

	/**
	 * Index 0 of both lists is skipped when matching and kept as is; matching walks both lists in
	 * step and so works only when entries after index 0 are ascending; for parent [p,2,5,7] and
	 * child [c,5], 5 passes 2, matches 5 and marks it -1, giving [p,2,7]; the parent list is
	 * changed in place too.
	 */
	private IntList removeSonIdx(IntList parIndexList, IntList chilIndexList) {
		if(chilIndexList == null || chilIndexList.size() == 0 
				|| parIndexList == null || parIndexList.size() == 0 ){
			return parIndexList;
		}
		//i从1开始， 为p聚合值
		int i = 1;
		for(int j = 1; j < chilIndexList.size(); j++){
			if(i < parIndexList.size()){
				if(parIndexList.get(i) == -1){
					i++;
					//从i继续
					j--;
					continue;
					
				}else if(chilIndexList.get(j) > parIndexList.get(i)){
					i++;
					//从i继续
					j--;
					continue;
					
				} else if(chilIndexList.get(j) == parIndexList.get(i)){
					parIndexList.set(i, -1);
					i++;
					continue;
				} else{
					continue;
				}
			}else {
				break;
			}
		}
		// The result keeps entry 0 and every later entry that is not negative, so marked entries
		// disappear.
		IntList params = new IntList();
		params.add(parIndexList.get(0));
		//-1表不选
		for(int j = 1; j < parIndexList.size(); j++){
			if(parIndexList.get(j) >= 0){
				params.add(parIndexList.get(j));
			}
		}
		
		return params;
	}

	private AnalyCellElement getLevelCell(AnalyCellElement start,
			int levelUp, boolean left) {
		AnalyCellElement parChild = start;
		for(int i = 0; i < levelUp; i++){
			// Each step moves to the left or upper neighbour element, cast to AnalyCellElement.
			parChild = (AnalyCellElement)(left?parChild.getLeftNE():parChild.getUpNE());
		}
		return parChild;
	}

	/**
	 * Climbs box parents in one direction and returns how many steps reach the first box that has
	 * a map entry, or -1 when the chain ends first.
	 */
	private int getLevel(BoxElementBox beb, boolean left, int tempRes) {
		BoxElementBox leveBox = null;
		if(left){
			leveBox = beb.getLeftParBEB();
		} else {
			leveBox = beb.getUpParBEB();
		}
		if(leveBox != null) {
			tempRes++;
			List<CEAndTag> l = treeNodeMap.get(ColumnRow.valueOf(leveBox.getColumnIndex(), leveBox.getRowIndex()));
			if(l != null){
				return tempRes;
			} else {
				return getLevel(leveBox, left, tempRes);
			}
		} else {
			return  -1;
		}
		
	}

	/**
	 * Modular exponentiation by squaring: even b squares the base and halves b, odd b peels off
	 * one factor; for example a=3, b=4, c=5 becomes (4,2,5), then (1,1,5), giving 1, matching 81
	 * mod 5.
	 */
	private static long modPow44(long a, long b, long c) {
		a %= c;
		if (b == 0) return 1;
		else if (b == 1) return a;
		else if (b % 2 == 0) return modPow44(a * a % c, b / 2, c) % c;
		else if (b % 2 == 1) return a * modPow44(a, b - 1, c) % c;
		else return 0;
	}

	static {
		// The assist check runs first; either check throwing makes class initialization fail.
		verifyFineAssist();
		verifyLicense();
	}

	private static void verifyLicense() {
		License license = FRCoreContext.getLicense();
		Class<? extends License> fineClass = null, trialClass = null;
		try {
			// Both classes load through FineAssist's class loader; if either is missing its
			// variable stays null and a license of that class fails the check below.
			fineClass = (Class<? extends License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trialClass = (Class<? extends License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignored) {
		}
		if (license.getClass() != fineClass && license.getClass() != trialClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long sign = license.signature();
		long code = modPow44(sign, 4922443, 27578387);
		// The raised signature must equal the current epoch seconds modulo 20000000, so the
		// expected code changes every second.
		if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
		}
	}

	private static void verifyFineAssist() {
		boolean verify = false;
		try {
			long signMode = FineAssist.class.getDeclaredMethod("signature").getModifiers();
			// Passes only when FineAssist declares signature as a native method.
			verify = (signMode & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Current time in ten-second units, modulo 10000, which the raised signature must match.
		long foo = (System.currentTimeMillis() / 10000) % 10000;
		long sign = FineAssist.signature();
		long bar = modPow44(sign, 17690435, 26693207);
		if ((!verify) || foo != bar) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + bar + ",sign=" + sign + "}.");
		}

	}
}
