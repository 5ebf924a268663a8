/*
 * Handles the "dbcommit" request, which writes submitted data to databases and answers with a JSON
 * callback. process serialises requests per sessionID through reference-counted lock objects, then
 * doCommit parses the commit definition from the request, builds a Calculator with session, report
 * and feedback parameters, and runs each DBManipulation on a connection shared per database name.
 * All connections are rolled back on failure and committed at the end. writeCallback and
 * prepareScript then turn the outcome into a client-side callback function. The static initialiser
 * runs two signature checks, and class loading fails if either throws.
 */
package com.fr.web.core.actions;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.DBFeedback;
import com.fr.data.NetworkHelper;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.GeneralUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.Commit2DBJavaScript;
import com.fr.js.JavaScript;
import com.fr.json.JSONFunction;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.security.function.RestrictScriptKey;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.utils.WebUtils;
import com.fr.write.DBCommitWrapper;
import com.fr.write.DBManipulation;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Submit data to DB.
 */
public class DbCommitOP extends NoSessionIDOPService {

	static {
		// Both checks run once when the class is initialised; a RuntimeException here surfaces as
		// ExceptionInInitializerError and the operation class cannot be used.
		checkFineAssist();
		checkLicense();
	}
	private static DbCommitOP instance = null;

	/**
	 * Lazily creates the shared instance on first call; the check-then-assign is not synchronised.
	 */
	public static DbCommitOP getInstance() {
		if (instance == null) {
			instance = new DbCommitOP();
		}
		return instance;
	}

	/**
	 * 返回此Service所对的op值
	 * @return  op 值
	 */
	@Override
	public String actionOP() {
		return "dbcommit";
	}

	public static final String xmlConfParameterName = "xmlconf";

	public static final String sessionIdParameterName = "sessionID";

	/**
	 * Maps a sessionID to its ReferenceCounter; every access happens while holding this map's
	 * monitor, and a missing sessionID is stored under the null key, so such requests all share
	 * one lock.
	 */
	private Map sessionLocks = new HashMap();

	/**
	 * The per-session lock is taken and released outside the commit, so commits for the same
	 * session run one at a time while different sessions proceed in parallel.
	 */
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(req, sessionIdParameterName);
		ReferenceCounter reference = acquireLock(sessionID);
		try {
			synchronized (reference) {
				doCommit(req, res);
			}
		} finally {
			// Always released, even if doCommit throws, so the counter cannot leak and keep its
			// map entry forever.
			releaseLock(sessionID, reference);
		}
	}

	/**
	 * Removes the entry only when the last holder leaves: with two concurrent requests the count
	 * goes 2, then 1 (entry kept), then 0 (entry removed).
	 */
	private void releaseLock(String sessionID, ReferenceCounter reference) {
		synchronized (sessionLocks) {
			reference.decrement();
			if (reference.getCount() == 0) {
				sessionLocks.remove(sessionID);
			}
		}
	}

	/**
	 * Increments inside the map lock so a concurrent releaseLock cannot remove the entry between
	 * lookup and use.
	 */
	private ReferenceCounter acquireLock(String sessionID) {
		ReferenceCounter reference;
		synchronized (sessionLocks) {
			reference = (ReferenceCounter) sessionLocks.get(sessionID);
			if (reference == null) {
				reference = new ReferenceCounter();
				sessionLocks.put(sessionID, reference);
			}
			reference.increment();
		}
		return reference;
	}

	/**
	 * Does nothing and writes no response when the xmlconf parameter is absent.
	 */
	private void doCommit(HttpServletRequest req, HttpServletResponse res) throws Exception {

		String xmlString = com.fr.data.NetworkHelper.getHTTPRequestEncodeParameter(req, xmlConfParameterName, true);
		if (xmlString != null) {
			Commit2DBJavaScript cjs = GeneralXMLTools.readStringAsXMLable(xmlString, Commit2DBJavaScript.class);
			Calculator c = Calculator.createCalculator();
			// The restriction attribute is set for the whole commit and removed again before the
			// callback is built.
			c.setAttribute(RestrictScriptKey.KEY, true);
			RepositoryDeal repositoryDeal = this.initSession(req, c);
			ParameterMapNameSpace sessionIDInforNS = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req));
			c.pushNameSpace(sessionIDInforNS);
			Map parameters = this.pushFeedbackNameSpace(req, c);
			JSONObject jo = new JSONObject();
			boolean success = true;
			DBFeedback feedback = null;

			Map conMap = new HashMap();
			try {
				// An unparsable location yields ColumnRow.ERROR, in which case the locator is left
				// unchanged for every manipulation.
				ColumnRow cr = ColumnRow.valueOf(WebUtils.getHTTPRequestParameter(req, "location"));
				for (int i = 0; i < cjs.getDBManipulation().size(); i++) {
					if (cr != ColumnRow.ERROR) {
						c.getLocator().update(cr);
					}
					DBManipulation dbm = cjs.getDBManipulation().get(i);
					if (dbm != null && dbm.getDmlConfig() != null) {
						// Manipulations naming the same database reuse one connection from conMap,
						// so they share a single transaction; entries with no DML config are
						// skipped.
						String dbName = dbm.getDBName(c);
						Connection con = getConnection(dbName, conMap);
						c.putConnection(dbName, con);
						conMap.put(dbName, con);
						// Only the last manipulation's feedback is kept and later reported to the
						// callback.
						feedback = DBCommitWrapper.commit2dbAndFeedback(c, dbm, con);
					}
				}
			} catch (Exception ex) {
				// A failure rolls back every connection gathered so far, but one created by
				// getConnection whose put had not yet happened is not in the map.
				FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
				Iterator iterator = conMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					DBUtils.rollback((Connection) entry.getValue());
				}
				success = false;
				jo.put("failinfo", ex.getMessage());
			} finally {
				try {
					// Runs on success and after a rollback alike; a commit error also marks the
					// submission as failed and overwrites any earlier failinfo.
					DBUtils.commitConnections(conMap);
				} catch (Exception e) {
					success = false;
					jo.put("failinfo", e.getMessage());
				}
			}
			c.removeAttribute(RestrictScriptKey.KEY);
			c.removeNameSpace(sessionIDInforNS);
			JSONObject jsonObject = new JSONObject();
			// jsonObject stays empty when no callback script is supplied, so the response is then
			// just an empty JSON object.
			this.writeCallback(req, jsonObject, parameters, success, jo, feedback, repositoryDeal);
			PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.write(jsonObject.toString());
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Opens a new connection by configured name only on first use of dbName; later calls return
	 * the stored one.
	 */
	private Connection getConnection(String dbName, Map conMap) throws Exception {
		Connection con = null;
		if (!conMap.containsKey(dbName)) {
			NameDatabaseConnection cnc = new NameDatabaseConnection(dbName);
			con = cnc.createConnection();
		} else {
			con = (Connection) conMap.get(dbName);
		}
		return con;
	}

	/**
	 * Returns null when the sessionID has no TemplateSessionIDInfo, leaving the Calculator without
	 * session namespaces.
	 */
	private RepositoryDeal initSession(HttpServletRequest req, Calculator c) {
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		TemplateSessionIDInfo sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
		RepositoryDeal repositoryDeal = null;
		if (sessionIDInfor != null) {
			repositoryDeal = new RepositoryDeal(req, sessionIDInfor);
			if (sessionIDInfor instanceof ReportSessionIDInfor) {
				this.setUpReportSession(req, c, (ReportSessionIDInfor) sessionIDInfor);
			}
			c.pushNameSpace(SessionIDInfo.asNameSpace(sessionID));
		}
		return repositoryDeal;
	}


	/**
	 * Returns null when feedbackMap is absent or empty; otherwise its JSON object becomes both a
	 * namespace and the map later attached to the callback script.
	 */
	private Map<String, Object> pushFeedbackNameSpace(HttpServletRequest req, Calculator c) {
		String parametersJSON = WebUtils.getHTTPRequestParameter(req, "feedbackMap");
		Map parameters = null;
		if (StringUtils.isNotEmpty(parametersJSON)) {
			parameters = new JSONObject(parametersJSON).toMap();
			c.pushNameSpace(ParameterMapNameSpace.create(parameters));
		}
		return parameters;
	}

	/**
	 * sheetNum is stored as the raw request string, without parsing.
	 */
	private void setUpReportSession(HttpServletRequest req, Calculator c, ReportSessionIDInfor sessionIDInfor) {
		String sheetNum = WebUtils.getHTTPRequestParameter(req, "sheetNum");
		c.setAttribute(Calculator.SHEET_NUMBER_KEY, sheetNum);
		sessionIDInfor.setUpAttribute4dbCommit(c);
		c.pushNameSpace(ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute()));
	}


	/**
	 * Result JSON carries "callback", a function of "res" built from the script, and "oldres", the
	 * feedback as a JSON string when feedback exists.
	 */
	private void writeCallback(HttpServletRequest req, JSONObject jsonObject, Map parameters, boolean success, JSONObject jo,
							   DBFeedback feedback, RepositoryDeal repositoryDeal) throws Exception {
		// jo receives the success flag before any script is prepared, so fr_submitinfo always
		// contains it.
		JavaScript javaScript = GeneralXMLTools.readStringAsXMLable(com.fr.data.NetworkHelper.getHTTPRequestEncodeParameter(req, "callback", true), JavaScript.class);
		jo.put("success", success);
		if (javaScript != null) {
			this.prepareScript(javaScript, jo, repositoryDeal);
			if (parameters != null) {
				javaScript.addParameterMap(parameters);
			}
			if (feedback != null) {
				int feedbackCnt = feedback.getFeedbackCount();
				for (int i = 0; i < feedbackCnt; i++) {
					javaScript.addParameterMap(feedback.getFeedback(i));
				}
				// Feedback rows are added as parameter maps one by one and the script is marked
				// for recalculation.
				javaScript.setShouldRecalculate(true);
				jsonObject.put("callback", new JSONFunction(new String[]{"res"}, javaScript.createJS(repositoryDeal), repositoryDeal == null ? null : repositoryDeal.getDevice())).put("oldres", feedback.toJSON().toString());
			} else {
				jsonObject.put("callback", new JSONFunction(new String[]{"res"}, javaScript.createJS(repositoryDeal), repositoryDeal == null ? null : repositoryDeal.getDevice()));
			}
		}
	}

	/**
	 * Exposes the submit result jo as parameter fr_submitinfo, both in a parameter map and
	 * appended to the script's parameter array.
	 */
	private void prepareScript(JavaScript js, JSONObject jo, RepositoryDeal rd) {
		Map jp = new HashMap();
		jp.put("fr_submitinfo", jo);
		if (js != null) {
			js.addParameterMap(jp);
			// Copies the existing parameters into an array one slot longer; e.g. two parameters
			// become pps[0], pps[1], with fr_submitinfo in pps[2].
			ParameterProvider[] pps = new ParameterProvider[js.getParameters().length + 1];
			int len = js.getParameters().length;
			for (int i = 0; i < len; i++) {
				pps[i] = js.getParameters()[i];
			}
			pps[len] = new com.fr.base.Parameter("fr_submitinfo", jo);
			js.setParameters(pps);
		}

		// Formulas are evaluated against the report parameters first, then jp, the latter pushed
		// last.
		ParameterProvider[] parameters = js != null ? js.getParameters() : new Parameter[0];
		Calculator calculator = Calculator.createCalculator();
		if (rd != null) {
			calculator.pushNameSpace(ParameterMapNameSpace.create(rd.getReportParameterMap()));
		}
		calculator.pushNameSpace(ParameterMapNameSpace.create(jp));
		for (int i = 0; i < parameters.length; i++) {
			Object obj = parameters[i].getValue();
			// Only formula parameters whose text mentions fr_submitinfo are pre-evaluated; an
			// evaluation error leaves that formula's result unchanged.
			if (obj instanceof BaseFormula && isSubmitInfoParameter(parameters[i])) {
				try {
					((BaseFormula) obj).setResult(((BaseFormula) obj).evalValue(calculator));
				} catch (UtilEvalError e) {
				}
			}
		}
	}

	/**
	 * Matches case-insensitively on the value's string form, so "=FR_SUBMITINFO.success" would
	 * qualify.
	 */
	private boolean isSubmitInfoParameter(ParameterProvider parameter) {
		return GeneralUtils.objectToString(parameter.getValue()).toLowerCase().contains("fr_submitinfo");
	}

	/**
	 * Computes a^b mod p by recursion, squaring for even b and peeling one factor for odd b; e.g.
	 * modPow(3, 5, 7): 3·modPow(3, 4, 7), modPow(2, 2, 7), modPow(4, 1, 7)=4, giving 12 % 7 = 5.
	 */
	private static long modPow(long a, long b, long p) {
		a = a % p;
		if (b == 0) {
			return 1;
		}
		if (b == 1) {
			return a;
		}
		if (b % 2 == 0) {
			// Reducing after each multiply keeps operands below p, so products stay within long
			// range for the moduli used here.
			return modPow(a * a % p, b / 2, p) % p;
		}
		if (b % 2 == 1) {
			return a * modPow(a, (b - 1), p) % p;
		}

		return 0;
	}

	// CHECKSTYLE:OFF
	private static void checkLicense() {
		// The license object's class must be exactly one of two classes loaded by name; if loading
		// fails, both references stay null and the check throws.
		License l = FRCoreContext.getLicense();
		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		boolean checkPass = false;
		if (l.getClass() == fineLicenseClass) {
			checkPass = true;
		} else if (l.getClass() == trailLicenseClass) {
			checkPass = true;
		}

		if (!checkPass) {
			throw new RuntimeException("Illegal license class " + l.getClass().getName());
		}

		// Passes only when the signature raised to the fixed exponent modulo the fixed modulus
		// equals the current epoch second reduced modulo 20000000.
		long sign = l.signature();
		long code = modPow(sign, 4922443, 27578387);

		long currentTimeStap = System.currentTimeMillis() / 1000;
		long timeCode = currentTimeStap % 20000000;
		if (timeCode != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
		}
	}

	// CHECKSTYLE:OFF
	private static void checkFineAssist() {
		// 0x100 is the native modifier bit, so signature must be declared native; a missing method
		// throws at once.
		boolean hasSignMethod;
		try {
			hasSignMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// The expected value is the current ten-second period reduced modulo 10000, compared
		// against modPow of FineAssist.signature().
		long timeCode = (System.currentTimeMillis() / 10000) % 10000;
		long sign = FineAssist.signature();
		long code = modPow(sign, 17690435, 26693207);
		if (!hasSignMethod || timeCode != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
