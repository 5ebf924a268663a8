/*
 * Provides a lazily created singleton that finds the saved write-stash entry for the current user
 * and the session's report path and returns it as JSON. The static initializer runs the same two
 * class-load checks as the reportlet handler. If one throws, the class fails to initialize and
 * getInstance can never be reached.
 */
package com.fr.web.core.stash;

import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.write.ReportWriteContext;
import com.fr.report.write.entity.WriteStashEntity;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.lang.reflect.Modifier;

@EnableMetrics
public class WriteStashManager {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile WriteStashManager manager = null;

	static {
		checkFineAssistSignature();
		checkLicense();
	}

	private WriteStashManager(){
	}

	public static WriteStashManager getInstance (){
		if (manager == null) {
			synchronized (WriteStashManager.class){
				if (manager == null){
					manager = new WriteStashManager();
				}
			}
		}

		return manager;
	}

	/**
	 * Returns null when no stash entry exists for the user and the session's relative path, or
	 * when the lookup throws, in which case the error is logged.
	 */
	@Focus(id = "com.fr.write.stash", text = "FR-Engine-Write_Stash", source = Original.EMBED)
	public JSONObject getStashEntityJson(Repository repository) {
		ReportSessionIDInfor infor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
		WriteStashEntity stashEntity = null;
		try {
			// The user name is read from the login cookie on the request, so the stash lookup is
			// per user.
			String username = LoginService.getInstance().getCurrentUserNameFromRequestCookie(repository.getHttpServletRequest());
			stashEntity = ReportWriteContext.getInstance().getStashController()
					.findOneStashData(username, infor.getRelativePath());
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}

		return stashEntity == null ? null : stashEntity.toJson();
	}

	/**
	 * Same square-and-multiply modular power as in the reportlet handler. modPow(2, 5, 7) takes
	 * the odd branch to 2 times modPow(2, 4, 7), which squares down to 2, giving 4, matching 32
	 * mod 7.
	 */
	private static long modPow(long x, long n, long Mod) {

		long y = x % Mod;

		if (n == 0) {
			return 1;
		} else if (n == 1) {
			return y;

		} else if (n % 2 == 0) {
			return modPow(y * y % Mod, n / 2, Mod) % Mod;
		} else if (n % 2 == 1) {
			return y * modPow(y, n - 1, Mod) % Mod;
		}
		return 0;
	}

	// the license must be one of the known license classes and carry a time-matching signature
	private static void checkLicense(){
		License license = FRCoreContext.getLicense();
		Class fineLicense = null;
		Class trailLicense = null;
		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		// Compared by class identity, so subclasses of either license class are rejected.
		if(license.getClass() != fineLicense && license.getClass() != trailLicense){
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long fineAssistSignature = license.signature();
		long value = modPow(fineAssistSignature, 4922443, 27578387);
		// Epoch seconds reduced mod 20000000 must equal the transformed license signature.
		long struct = System.currentTimeMillis() / 1000 % 20000000;
		if (struct != value) {
			throw new RuntimeException("Illegal license class signature:{code=" + value + ",signature=" + fineAssistSignature + "}.");
		}

	}

	// FineAssist.signature() must be native and return a time-matching signature
	private static void checkFineAssistSignature(){
		int modifiers = 0;
		try {
			modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Ten-second steps reduced mod 10000; failing either the native check or this match throws
		// during class load.
		long struct = System.currentTimeMillis() / 10000 % 10000;
		long value = FineAssist.signature();
		long answer = modPow(value, 17690435, 26693207);
		if (modifiers == 0 || struct != answer) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + answer + ",sign=" + value + "}.");
		}
	}
}
