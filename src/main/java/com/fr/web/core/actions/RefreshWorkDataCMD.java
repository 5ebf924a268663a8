/*
 * Recalculates one report of a session and returns the cells the recalculation lists as JSON. On
 * success the reply is {"success":true,"array":[{"col":..,"row":..,"cv":..}]}, and it is
 * {"error":message} when building that reply fails. The session comes from the sessionID argument
 * and the report from the reportIndex parameter, default 0. The static block runs the clock-based
 * checkFineAssist and verifyLicense checks, which throw and fail class initialization on mismatch.
 */
package com.fr.web.core.actions;

import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.JSONReportUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshWorkDataCMD extends ActionNoSessionCMD {
	static {
		checkFineAssist();
		verifyLicense();
	}

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            // An unknown session goes to the error handler, and nothing is written through the
            // writer below.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        ECReport report = (ECReport) sessionIDInfor.getReport2Show(WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0));
        List array = null;
        // Locking the session object makes recalculations of the same session run one at a time.
        synchronized(sessionIDInfor) {
    	    array = ((AbstractResECWorkSheet) report).recalculate(report, sessionIDInfor.getParameterMap4Execute(), true);
        }
		// Created only after recalculation, so an exception thrown there leaves this writer
		// unused.
		PrintWriter writer = WebUtils.createPrintWriter(res);  
		try {
			JSONArray jsons = new JSONArray();
			for(int i = 0,len = array.size(); i < len; i++) {
				// List entries are either RelationElem wrappers, which are unwrapped to their
				// cell, or cells themselves; anything else throws ClassCastException, caught
				// below.
				CellElement elem = array.get(i) instanceof RelationElem ?  ((RelationElem)array.get(i)).getCell() : (CellElement)array.get(i);
				JSONObject temp = new JSONObject();
				temp.put("col", elem.getColumn()).put("row", elem.getRow());
				Object value = elem.getValue();
				if(value instanceof ResultFormula) {
					// A formula cell sends its computed result rather than the formula.
					value = ((ResultFormula)value).getResult();
				}
				temp.put("cv", JSONReportUtils.object2JSONable(value));
				jsons.put(temp);
			}
			JSONObject returnJson = new JSONObject();
			// Written only after every cell converts, so the client never receives a partial
			// array.
			returnJson.put("success", true).put("array", jsons);
			writer.write(returnJson.toString());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
			JSONObject returnJson = new JSONObject();
			returnJson.put("error", e.getMessage());
            writer.write(returnJson.toString());
        }
        writer.flush();         
        writer.close();         
    }

    public String getCMD() {
        return "refresh_w_data";
    }

    // Modular exponentiation by recursive squaring
    private static long modPow(long base, long exponent, long modulus) {
        // Reducing first keeps products of two reduced values within a long for both moduli used
        // here.
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        }
        if (exponent == 1L) {
            return reduced;
        }
        if (exponent % 2L == 0L) {
            return modPow(reduced * reduced % modulus, exponent / 2L, modulus) % modulus;
        }
        if (exponent % 2L == 1L) {
            return reduced * modPow(reduced, exponent - 1L, modulus) % modulus;
        }
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Exact class match required; a null license throws NullPointerException.
        if (((Object) license).getClass() != fineLicenseClass && ((Object) license).getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + ((Object) license).getClass().getName());
        }
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        // Passes only when the signature's code equals the current epoch second modulo 20000000.
        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean isNative;
        try {
            // 0x100 is the native modifier flag
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Ten-second clock steps, wrapping at 10000.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        // Fails unless signature is native and its code matches the current step.
        if (isNative && timeCode == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
