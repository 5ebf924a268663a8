/*
 * Handles the "cal_write_cell" command. It looks up the report session, then turns the posted
 * report XML and an optional list of edited cells into a list of results through one WriteCalCell,
 * and asks the same WriteCalCell to calculate those cells and write the response. Both steps run
 * while holding the session object's monitor, so requests on one session take turns. Loading the
 * class first runs two static checks, and if either throws, the class does not initialize.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CalWriteCellAction implements ActionCMD {
	/**
	 * One writer per action instance, used by every request this instance serves; it both modifies
	 * the cells and runs the calculation.
	 */
	private final WriteCalCell calCellWriter;

	static {
        // Static blocks run in order, so this check comes before verifyLicense; a RuntimeException
        // from either leaves the class uninitialized.
        verifyFineAssist();
		verifyLicense();
	}

	public CalWriteCellAction() {
		calCellWriter = new WriteCalCell();
	}

	public String getCMD() {
		return "cal_write_cell";
	}

	/**
	 * 处理请求
	 * @param req 请求
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
		String sessionID) throws Exception {
		ReportSessionIDInfor idInfor = SessionPoolManager
				.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
		// An unknown session id is reported through the error handler, and the method returns
		// without reading any parameter.
		if (idInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
			return;
		}

		try {
			String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
			String cells = WebUtils.getHTTPRequestParameter(req, "editcells");
			Object templateJSON = null;
			List cellJSONList = new ArrayList();
			// If reportXML is empty, nothing is modified or calculated and no response body is
			// written here.
			if (StringUtils.isNotEmpty(reportXML)) {
				// Locking the session object keeps cell modification and calculation from
				// interleaving with another request on the same session.
				synchronized (idInfor) {
					// When editcells is given, each array element gives one modify call with its
					// col (0 if absent) and row (-1 if absent); e.g. [{"col":2,"row":5}] gives one
					// call for column 2, row 5.
					if (StringUtils.isNotEmpty(cells)) {
						JSONArray cellJA = new JSONArray(cells);
					
						for (int i = 0; i < cellJA.length(); i++) {
							JSONObject cellJ = cellJA.getJSONObject(i);
							cellJSONList.add(calCellWriter
									.modifyCellElementValue(idInfor, req,
											reportXML, cellJ.optInt("col"),
											cellJ.optInt("row", -1)));
						}
					} else {
						// Without editcells, the three-argument overload is called once, so the
						// list holds exactly one entry before calculation.
						cellJSONList.add(calCellWriter
								.modifyCellElementValue(idInfor, req,
										reportXML));
					}
               
					// 计算
					calCellWriter.calculateCells(idInfor, cellJSONList, req, res);
				}
			}
		} catch (Exception ex) {
			// The exception is logged and then rethrown, so the caller still sees the failure.
			FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * 处理请求
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
	}

    /**
     * Computes value^pow mod mod by recursion: an even exponent squares the base and halves the
     * exponent, and an odd one takes off one factor. E.g. modPow(3, 4, 5): 9 mod 5 = 4 with pow 2,
     * then 16 mod 5 = 1 with pow 1, which returns 1, and 81 mod 5 is 1.
     */
    private static long modPow(long value, long pow, long mod) {
        value = value % mod;

        if (pow == 0) {
            return 1;
        }

        if (pow == 1) {
            return value;
        }

        if (pow % 2 == 0) {
            long val = modPow((value * value) % mod, pow / 2, mod);
            return val % mod;
        }

        if (pow % 2 == 1) {
            long val = value * modPow(value, pow - 1, mod);
            return val % mod;
        }

        // Reached only for a negative odd exponent, where pow % 2 is -1 rather than 1.
        return 0;
    }

    /**
     * Requires the installed license object's class to be one of two classes loaded through
     * FineAssist's class loader. It then requires the value modPow derives from the license
     * signature to equal the current epoch second modulo 20000000. Either mismatch throws a
     * RuntimeException.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443, 27578387);
        long s = System.currentTimeMillis() / 1000;
        if (s % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Requires FineAssist.signature to be declared native, and requires the value derived from its
     * result to equal the current count of ten-second periods modulo 10000. Otherwise it throws,
     * and it also throws if the method does not exist.
     */
    private static void verifyFineAssist() {
        boolean nativeMethod = false;
        try {
            nativeMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long s = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!nativeMethod || s != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
