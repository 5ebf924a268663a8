/*
 * Answers the "view_get_filter_info" request by listing the distinct values of one report box as
 * filter choices. actionCMD resolves the session, box and sheet. fillFilterItems then reads a
 * per-session cache keyed by box, or builds the list through buildFilterItems. buildFilterItems
 * walks the son boxes in collectBoxValues to group cells by value, and collectFilterItems turns
 * those groups into a sorted holder array. The JSON reply gives each choice's index in that array,
 * its display text and its cell count, plus any compare setting stored for the box.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseFormula;
import com.fr.cache.list.IntList;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.box.BoxElementBox;
import com.fr.report.core.cell.ExpandableBoxElementBox;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.report.worksheet.FilterInfo;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilterInfoAction extends AnalysisElementHelper implements ActionCMD{
	/**
	 * Marker stored against values that carry a self filter. collectFilterItems only tests whether
	 * a value is non-null.
	 */
	private static final Object SELF_FILTER_MARK = Boolean.TRUE;

	/**
	 * When a box has more than this many distinct values, the reply sets islist to false and sends
	 * no items.
	 */
	private static final int MAX_FILTER_ITEMS = 100;

	/**
	 * Both checks run when the class initializes, and a failure stops the action class from
	 * loading.
	 */
	static
	{
		verifyFineAssist();
		verifyLicense();
	}

	public FilterInfoAction(){


	}

	public String getCMD(){
		return "view_get_filter_info";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
	}

	/**
	 * Once a session is found, this always writes one JSON object and closes the writer. A missing
	 * session goes to the error handler instead. reportIndex must parse as an int, or
	 * Integer.parseInt throws.
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception{
		ReportSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID,
				ReportSessionIDInfor.class);
		// 万一Session丢失这里sessionIDInfo为空,给出出错信息
		if(sessionIDInfo == null){
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
			return;
		}

		BoxElementBox box = getBoxFromRequest(req, sessionIDInfo);
		int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		AnalysisRWorkSheet reportlet =  (AnalysisRWorkSheet) sessionIDInfo.getReport2Show(index);

		JSONObject jsonObject = new JSONObject();
		PrintWriter pw = WebUtils.createPrintWriter(res);
		if(box == null){
			jsonObject.put("error", "Wrong Submit Info!");
		}else{
			// The cache is a session attribute, so each box's filter list is built once per
			// session and reused on later requests.
			Map cache = (Map) sessionIDInfo.getAttribute("fr_analy_filterinfo");
			if(cache == null){
				cache = new HashMap();
				sessionIDInfo.setAttribute("fr_analy_filterinfo", cache);
			}
			fillFilterItems(cache, box, sessionIDInfo, jsonObject, reportlet);
		}
		pw.write(jsonObject.toString());
		pw.flush();
		pw.close();
	}

	private void fillFilterItems(Map cache, BoxElementBox box, ReportSessionIDInfor sessionIDInfo, JSONObject jsonObject, AnalysisRWorkSheet reportlet) throws Exception{
		try{
			// Nothing is cached when building throws, because put only runs after a successful
			// build.
			CellElementHolder[] result = (CellElementHolder[])cache.get(box);
			if(result == null){
				result = buildFilterItems(box, sessionIDInfo);
				cache.put(box, result);
			}

			jsonObject.put("analysissupport", box.getColName4ADHOCGroup() != null);// 是否支持智能分析
			jsonObject.put("isnotresult", box.getColName4ADHOCGroupResult() == null);// 是否不是汇总结果
			if(result.length > MAX_FILTER_ITEMS){
				jsonObject.put("islist", false);
			}else{
				jsonObject.put("islist", true);
				JSONArray jsonItems = new JSONArray();
				// Each item's value is its position in the sorted, cached array, so a client's
				// choice maps back by index for as long as that cached array is reused.
				for(int i = 0; i < result.length; i++){
					CellElementHolder item = result[i];
					Object v = item.getTarget();
					if(v instanceof FormulaHolder){
						v = ((FormulaHolder)v).getFormula().getResult();
					}
					jsonItems.put(new JSONObject().put("value", i).put("text", v)
							.put("count", item.getElements().length));
				}
				jsonObject.put("items", jsonItems);
			}
			// The stored filter info is looked up by the box's own column and row.
			FilterInfo info = reportlet.getFilterInfo(ColumnRow.valueOf(box.getColumnIndex(),
					box.getRowIndex()));
			if(info != null && info.getCompare() != null){
				jsonObject.put("compare", info.getCompare().createJSON());
			}
		}catch(UnsupportedOperationException ex){
			// An unsupported cell value type ends up here as an error message in the JSON instead
			// of failing the whole request.
			jsonObject.put("error", ex.getMessage());
		}
	}

	/**
	 * Sort type 0 takes the left leader box and any other value takes the up leader. With no
	 * leader the result is empty, which fillFilterItems reports as islist true with no items.
	 * Self-filter marks are only tracked for expandable boxes.
	 */
	private CellElementHolder[] buildFilterItems(BoxElementBox box, ReportSessionIDInfor sessionIDInfo) throws UnsupportedOperationException{
	
		BoxElement[] sonBoxes = box.getSonBoxElement();
		boolean isLeftLead = box.getSortType() == 0;
		BoxElementBox leadBEB = isLeftLead ? box.getLeftLeadBEB() : box.getUpLeadBEB();
		if(leadBEB == null){
			return new CellElementHolder[0];
		}
	
		// 先找到路径
		IntList sourceLocList = findLeaderPath(box, leadBEB);
		BoxElement previousBox = null;
		AnalyCellElement anobox = null; // 当前Box
		Object anoboxValue = null;
		Object previousValue = null;
		HashMap leadBox = new HashMap();
		List cells = null;
		boolean isBaseOnValue = false;
		Map selfFilterValue = null;
	
		if(box instanceof ExpandableBoxElementBox){
			selfFilterValue = new HashMap();
			isBaseOnValue = true;
		}
	
		if(!ArrayUtils.isEmpty(sonBoxes)){
			// The null locals passed in are only working variables; collectBoxValues reassigns
			// them for each cell.
			collectBoxValues(sonBoxes, previousBox, anobox, anoboxValue, previousValue, cells, leadBox, selfFilterValue, isBaseOnValue, sourceLocList);
		}
	
		return collectFilterItems(leadBox, leadBox, isBaseOnValue, selfFilterValue);
	}

	/**
	 * Builds one holder per distinct value, holding that value's cells, and enables holders whose
	 * value was marked as self-filtered. It then sorts with NullSafeComparator, so item order does
	 * not depend on HashMap iteration.
	 */
	private CellElementHolder[] collectFilterItems(Map leadBox, Object jsonO, boolean isBaseOnValue, Map selfFilterValue) {
		Iterator it = leadBox.keySet().iterator();
		CellElementHolder[] result = new CellElementHolder[leadBox.size()];
		int i = 0;
		while(it.hasNext()){
			Object key = it.next();
			List value = (List) leadBox.get(key);
			result[i] = new CellElementHolder(key, (AnalyCellElement[]) value.toArray(new AnalyCellElement[value.size()]));
			if(isBaseOnValue && selfFilterValue.get(key) != null){
				result[i].setEnabled(true);
			}
			i++;
		}
		Arrays.sort(result, NullSafeComparator.getInstance());
		return result;
	}

	/**
	 * These are the value types accepted for filtering; null counts as supported.
	 */
	private boolean isSupportedValueType(Object value) {
		return value == null ||
				value instanceof Primitive
				|| value instanceof String 
				|| value instanceof Number
				|| value instanceof Boolean
				|| value instanceof Date
				|| value instanceof java.sql.Date;
	}

	/**
	 * Groups the result cells of each non-null son box into leadBox by value. The type check uses
	 * a formula's result, but the grouping key is the raw value. A null value becomes
	 * NULL_SENTINEL so all nulls share one group, and each formula is wrapped in a new
	 * FormulaHolder with a fresh list. Each cell is stored as whatever walkCell returns for it
	 * along the leader path.
	 */
	private void collectBoxValues(BoxElement[] sonBoxes, BoxElement previousBox, AnalyCellElement anobox,
			Object anoboxValue, Object previousValue, List cells, Map leadBox, Map selfFilterValue, boolean isBaseOnValue, IntList sourceLocList) {
		for(int i = 0; i < sonBoxes.length; i++){
			if(sonBoxes[i] == null){
				continue;
			}
			Iterator it = sonBoxes[i].getResultBoxIterator();
			while(it.hasNext()){
				anobox = (AnalyCellElement) it.next();
				anoboxValue = anobox.getValue();
	
				Object value = anoboxValue instanceof BaseFormula ? ((BaseFormula) anoboxValue).getResult() : anoboxValue;
				if(!isSupportedValueType(value)){
					throw new UnsupportedOperationException("Unsupported Value Type : " + anoboxValue.getClass().getName());
				}
				value = anoboxValue == null ? NullSafeComparator.NULL_SENTINEL : anoboxValue;
				if(value instanceof BaseFormula){
					cells = new ArrayList(1);
					value = new FormulaHolder((BaseFormula) value);
					leadBox.put(value, cells);
				}else{
					cells = (List) leadBox.get(value);
					if(cells == null){
						cells = new ArrayList(4);
						leadBox.put(value, cells);
					}
				}
				// 此处做检查时，只要在这个值中发现了自过滤设置，则将其设为自过滤，原则是宁严勿宽
				if(isBaseOnValue && anobox.isSelfFilter()){
					selfFilterValue.put(value, SELF_FILTER_MARK);
				}
				cells.add(walkCell(anobox, sourceLocList) );
			}
		}
	}

	/**
	 * Computes base^exponent mod m, squaring on even exponents and stripping one factor on odd
	 * ones.
	 */
	private static long modPow(long base, long exponent, long m) {

		long e = exponent;
		long b = base % m;
		if (e == 0) return 1;
		if (e == 1) return b;
		if (e % 2 == 0) {
			return (modPow((b * b) % m, e / 2, m) % m);
		} else if (e % 2 == 1) {
			return (b * modPow(b, e - 1, m)) % m;
		} else {
			return 0;
		}
	}

	/**
	 * Throws unless the license class is one of the two loaded entity classes and its
	 * modPow-transformed signature equals epoch seconds mod 20000000.
	 */
	private static void verifyLicense() {

		License license = FRCoreContext.getLicense();
		Class<?> fineLicenseClass = null, trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}
		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long sign = license.signature();
		long decodeData = modPow(sign, 4922443L, 27578387L);
		long t = (System.currentTimeMillis() / 1000) % 20000000;
		if (t != decodeData) {
			throw new RuntimeException("Illegal license class signature:{code=" + decodeData + ",signature=" + sign + "}.");
		}
	}

	/**
	 * Throws unless FineAssist.signature is native and its modPow-transformed value equals the
	 * current time in ten-second units mod 10000.
	 */
	private static void verifyFineAssist() {

		int checkResult = 0;
		try {
			int flag = FineAssist.class.getDeclaredMethod("signature").getModifiers();
			checkResult = (flag & Modifier.NATIVE) != 0 ? 1 : 0;
		} catch (NoSuchMethodException ignore) {
			throw new RuntimeException(ignore);
		}
		long t = (System.currentTimeMillis() / 10000) % 10000;
		long sign = FineAssist.signature();
		long decodeData = modPow(sign, 17690435, 26693207);
		if (checkResult == 0 || t != decodeData) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + decodeData + ",sign=" + sign + "}.");
		}
	}
}
