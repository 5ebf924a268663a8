/*
 * Handles cmd=submit_w_report: it submits the session's write workbook, one sheet when reportIndex
 * is given or the whole book otherwise, and writes back a JSON array with one object under
 * fr_submitinfo. A WriteSubmitException is caught and turned into success=false, a failinfo text
 * and, for a column type mismatch, a failedcell entry; other exceptions propagate. After a
 * successful submit, the success key appears only if the template has submit visitors in the
 * submitted scope. durableEntity turns a measured call into a write log message, and class
 * initialization runs the FineAssist and license checks.
 */
package com.fr.web.core.actions;

import com.fr.decision.log.WriteMessage;
import com.fr.general.GeneralUtils;
import com.fr.intelli.metrics.Compute;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Measurable;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.intelli.record.Original;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.SubmitHelper;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Session;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteSubmitException;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表填报收集
 */
@EnableMetrics
public class SubmitWReportAction extends ActionNoSessionCMD implements Measurable {
	/**
	 * Serves both as the length threshold and as the index of the session ID in durableEntity, so
	 * at least three arguments are needed.
	 */
	private static final int MIN_ARG_COUNT = 2;

	@Override
	public String getCMD() {
		return "submit_w_report";
	}

	@Override
	@Compute(computeSql = true)
	public void actionCMD(HttpServletRequest request, HttpServletResponse response, @com.fr.stable.web.Session String ssID)
			throws Exception {
		ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(ssID, ReportSessionIDInfor.class);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(request, response, "cmd: \"" + getCMD() + "\", SessionID: \"" + ssID + "\" not exist.");
			return;
		}
		boolean submitSuccess = true;
		boolean isSubmited = true;
		String failInfo = "";
		// A null reportIndex submits the whole book. A non-numeric value makes Integer.parseInt
		// throw NumberFormatException, which the catch below does not handle.
		String reportIndex = WebUtils.getHTTPRequestParameter(request, "reportIndex");
		try {
			TemplateWorkBook tplWB = sessionIDInfor.getWorkBookDefine();
			// Submission holds the session lock, the same one FrWriteService takes when applying
			// reportXML edits.
			synchronized (sessionIDInfor) {
				if (reportIndex != null) {
					SubmitHelper.submit((WriteWorkBook) sessionIDInfor.getWorkBook2Show(), tplWB,
							ReportWebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(), sessionIDInfor.getParameterMap4Execute()),
							Integer.parseInt(reportIndex), false);
				} else {
					SubmitHelper.submit((WriteWorkBook) sessionIDInfor.getWorkBook2Show(), tplWB,
							ReportWebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(), sessionIDInfor.getParameterMap4Execute()));
				}
			}
			// Reached only on success; on failure isSubmited keeps its initial true, so
			// success:false is always sent.
			isSubmited = hasSubmitVisitors(tplWB, reportIndex);
		} catch (WriteSubmitException ex) {
			failInfo = ex.getMessage();
			FineLoggerFactory.getLogger().error(failInfo, ex);
			// Keeps only the text after the first ERROR_PREFIX; for example, a message of X +
			// prefix + "bad value" becomes "bad value".
			if (failInfo.indexOf(ReportWriteAttr.ERROR_PREFIX) != -1) {
				failInfo = failInfo
						.substring(failInfo.indexOf(ReportWriteAttr.ERROR_PREFIX) + ReportWriteAttr.ERROR_PREFIX.length(), failInfo.length());
			}
			// For a whole-book submit, the failing sheet index comes from the exception, so the
			// failedcell entry can name the sheet.
			if (reportIndex == null) {
				reportIndex = ex.getReportIndex() + "";
			}
			submitSuccess = false;
		}
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONArray resultJSONAArray = new JSONArray();
		JSONObject object = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		// Without submit visitors the success key is left out, so a submit with no failure then
		// answers [{"fr_submitinfo":{}}].
		if (isSubmited) {
			object.put("success", submitSuccess);
		}
		appendFailInfo(object, failInfo, reportIndex);
		jsonObject.put("fr_submitinfo", object);
		resultJSONAArray.put(jsonObject);
		writer.print(resultJSONAArray);
		writer.flush();
		writer.close();
	}


	@Override
	public Object durableEntity(MeasureObject mo, Object... objects) {
		// Returns null when fewer than three arguments were recorded or when no template session
		// matches the third one. Otherwise the log message carries the template's relative path,
		// the measured SQL and its consumption.
		if (ArrayUtils.getLength(objects) <= MIN_ARG_COUNT) {
			return null;
		}
		TemplateSessionIDInfo sessionIDInfo = SessionPoolManager.getSessionIDInfor(
				GeneralUtils.objectToString(objects[MIN_ARG_COUNT]), TemplateSessionIDInfo.class);
		if (sessionIDInfo == null) {
			return null;
		}
		return WriteMessage.build(sessionIDInfo.getRelativePath(), mo.getSql(), true, mo.getConsume());
	}

	@Override
	public MeasureUnit measureUnit() {
		return MeasureUnit.IGNORE;
	}

	@Focus(id = "com.fr.write.submit.failure", text = "FR-Engine-Write_Submit_Failed_Reminder", source = Original.EMBED)
	private void appendFailInfo(JSONObject object, String failInfo, String reportIndex) throws JSONException {
		// A null or empty failInfo adds nothing. For the type-mismatch key, the key is removed and
		// the rest is passed to ColumnRow.valueOf; any result other than ColumnRow.ERROR adds a
		// failedcell array with that cell, the localized message and reportIndex.
		if (StringUtils.isNotEmpty(failInfo)) {
			if (failInfo.startsWith("Fine-Engine_Write_Column_Type_Mismatch")) {
				ColumnRow cr = ColumnRow.valueOf(failInfo.replace("Fine-Engine_Write_Column_Type_Mismatch", ""));
				if (cr != ColumnRow.ERROR) {
					JSONObject jsonObj = JSONObject.create();
					jsonObj.put("columnrows", new ColumnRow[]{cr});
					jsonObj.put("message", InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Write_Column_Type_Mismatch"));
					jsonObj.put("reportIndex", reportIndex);
					object.put("failedcell", JSONArray.create().put(jsonObj));
				}
			}
			// The key is replaced by its localized text in every case, even when no cell could be
			// parsed.
			failInfo = failInfo.replace("Fine-Engine_Write_Column_Type_Mismatch",
					InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_Write_Column_Type_Mismatch"));
			object.put("failinfo", failInfo);
		}
	}

	/**
	 * 判断报表是否配置了提交事件
	 * @param tplWB 模板工作簿
	 * @param reportIndex sheet序号, 为null时检查所有sheet
	 * @return 有提交事件时返回true
	 */
	public static boolean hasSubmitVisitors(TemplateWorkBook tplWB, String reportIndex) {
		boolean isSubmited = false;
		// With no index, every sheet is scanned in order and the loop stops at the first one with
		// a submit visitor; a book with no sheets gives false.
		if (reportIndex == null) {
			int reportCount = tplWB.getReportCount();
			for (int i = 0; i < reportCount; i++) {
				WorkSheet currentWS = (WorkSheet) tplWB.getTemplateReport(i);
				ReportWriteAttr rwa = (ReportWriteAttr) currentWS.getAttributeTarget("ReportWriteAttr");
				if (rwa != null && rwa.getSubmitVisitorCount() > 0) {
					isSubmited = true;
					break;
				}
			}
		} else {
			// A numeric index checks only that sheet; non-numeric text throws
			// NumberFormatException.
			WorkSheet currentWS = (WorkSheet) tplWB.getTemplateReport(Integer.parseInt(reportIndex));
			ReportWriteAttr rwa = (ReportWriteAttr) currentWS.getAttributeTarget("ReportWriteAttr");
			if (rwa != null && rwa.getSubmitVisitorCount() > 0) {
				isSubmited = true;
			}
		}
		return isSubmited;
	}

	static {
		checkFineAssist();
		checkLicense();
	}

	// 计算 a^b mod c
	private static long modPow(long a, long b, long c) {
		a %= c;
		if (b == 0) {
			return 1;
		} else if (b == 1) {
			return a;
		} else if (b % 2 == 0) {
			// An odd exponent takes one factor out and recurses on b-1, which is even, so there
			// are at most two calls per bit of b.
			return modPow((a * a) % c, b / 2, c) % c;
		} else if (b % 2 == 1) {
			return (a * modPow(a, b - 1, c)) % c;
		}
		return 0;
	}

	private static void checkLicense() {
		License license = FRCoreContext.getLicense();
		Class fclz = null, aclz = null;
		try {
			fclz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			aclz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		// getClass never returns null, so if either load failed, that side of the comparison is
		// always true.
		if (license.getClass() != fclz && license.getClass() != aclz) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long sign = license.signature();
		long code = modPow(sign, 4922443, 27578387);
		// The code derived from the license signature must equal the current epoch second modulo
		// 20000000.
		if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
		}
	}

	// 校验 FineAssist.signature 为 native 方法, 且其签名与当前时间匹配
	private static void checkFineAssist() {
		boolean isNative;
		try {
			// 0x100 为 native 修饰符
			isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 0x100) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		// The native-flag check and the time match are combined, so a signature method that is not
		// native fails even if the code matches.
		long time = (System.currentTimeMillis() / 10000) % 10000;
		long sign = FineAssist.signature();
		long code = modPow(sign, 17690435, 26693207);
		if (!(isNative && time == code)) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
