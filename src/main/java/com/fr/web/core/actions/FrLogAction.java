/*
 * Guards a list of log-related commands behind the root manager's credentials: the "fr_log"
 * operation compares the posted username and password with the privilege manager's root account
 * and, on a match, passes the request and this instance's command list to the dispatcher. Loading
 * the class runs the same native-signature and license checks as the custom-event action, in the
 * same order.
 */
package com.fr.web.core.actions;

import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.PrivilegeManagerProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

public class FrLogAction extends NoSessionIDService{
	
	/**
	 * 关于日志的Action
	 */
	public FrLogAction() {
		super();
	}
	
	public String actionOP() {
		return "fr_log";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		PrivilegeManagerProvider pm = PrivilegeManager.getProviderInstance();
		String username = NetworkHelper.getHTTPRequestParameter(req, "fine_username");
		String password = NetworkHelper.getHTTPRequestParameter(req, "fine_password");
        // An empty username is always rejected, even if the root name is empty; both values must
        // equal the root account's name and password.
        if (!StringUtils.isEmpty(username) && ComparatorUtils.equals(username, pm.getRootManagerName())
                && ComparatorUtils.equals(password, pm.getRootManagerPassword())){
		    // Only after a credential match does the request reach any command in the list.
		    WebActionsDispatcher.dealForActionNoSessionIDCMD(req,res,commands);
        }else{
            // Any mismatch throws with a localized no-privilege message instead of writing a
            // response.
            throw new RuntimeException(Inter.getLocText("Fine-Engine_Report_No_Priviledege"));
        }
	}
	
	
	/**
	 * Actions.
	 */
	private ActionNoSessionCMD[] commands = new ActionNoSessionCMD[] {
		new LogManagerAction(),
		new EmbeddedReportletAction(), 
		new EmbeddedParamAction(),
		new LogExportAction(),
		new ParamExportAction(), 
		new PrintLogAction(), 
		new ParamPrtCMD(), 
		new ErrorLogCMD(),
		new ErrorInfoAction(),
		new LogConfigCMD(),
		new LogConfigCMD2()
	};


	/**
	 * Same recursive modular power as in the custom-event action, e.g. modPow(2,10,1000) =
	 * modPow(4,5,1000) = 4*modPow(4,4,1000) = 4*modPow(16,2,1000) = 4*modPow(256,1,1000) = 1024
	 * mod 1000 = 24.
	 */
	private static long modPow(long b, long e, long n) {
		long bb = (b % n);
		if (e == 0) {
			return 1;
		} else if (e == 1) {
			return bb;
		} else if (e % 2 == 0) {
			return modPow((bb * bb) % n, e / 2, n) % n;
		} else if (e % 2 == 1) {
			return (bb * modPow(bb, e - 1, n)) % n;
		} else {
			return 0;
		}
	}

	/**
	 * Rejects the license unless its class is exactly one of the two loaded by name, then throws
	 * unless its signature raised to a fixed power matches the current epoch second modulo
	 * 20000000.
	 */
	private static void checkLicense() {
		License lic = FRCoreContext.getLicense();
		Class trailLicense = null;
		Class fineLicense = null;
		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
			// 类不存在时按非法许可证处理
		}
		if (lic.getClass() != fineLicense && lic.getClass() != trailLicense) {
			throw new RuntimeException("Illegal license class " + lic.getClass().getName());
		}
		long signature = lic.signature();
		long powValue = modPow(signature, 4922443, 27578387);
		if (
				System.currentTimeMillis() / 1000 % 20000000 != powValue) {
			throw new RuntimeException("Illegal license class signature:{code=" + powValue + ",signature=" + signature + "}.");
		}
	}

	static {
		// Runs at class initialization with the native check first; a thrown exception makes
		// initialization fail and leaves the class unusable.
		FrLogAction.checkFineAssist();
		FrLogAction.checkLicense();
	}


	/**
	 * Throws if signature is missing or not native, or if its value raised to a fixed power
	 * differs from the current ten-second tick count modulo 10000.
	 */
	private static void checkFineAssist() {
		boolean b = true;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long c = System.currentTimeMillis() / 10000 % 10000;
		long s = FineAssist.signature();
		long k = modPow(s, 17690435, 26693207);

		if (!b || c != k) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + k + ",sign=" + s + "}.");
		}
	}
}
