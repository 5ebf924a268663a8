/*
 * Renders the log-management page from an HTML template. The template receives a JSON object of
 * four recording flags from the log configuration and a needTitle value taken from the request. If
 * no log configuration is available, a fresh LogConfig supplies the flags.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogManagerAction extends ActionNoSessionCMD{
	static{
		checkFineAssist();
		checkLicense();
	}

	public LogManagerAction(){
		super();
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap data = new HashMap();
		JSONObject config = buildLogConfig();
		data.put("config", config);
		String needTitle = WebUtils.getHTTPRequestParameter(req, "needTitle");	
		// A non-blank needTitle is passed through as the request's string, so "false" arrives as
		// text; a blank or absent one becomes Boolean true.
		if(StringUtils.isNotBlank(needTitle)){
			data.put("needTitle", needTitle);
		} else {
			data.put("needTitle", true);
		}
		WebUtils.writeOutTemplate("/com/fr/web/log/logmanager.html", res, data);
		
	}

	private JSONObject buildLogConfig() throws Exception{
		LogConfig logConfig = ConfigManager.getProviderInstance().getLogConfig();
		// Falls back to a new LogConfig so the page still renders with whatever flags that default
		// object reports.
		if(logConfig == null){
			logConfig = new LogConfig();
		}
		JSONObject config = new JSONObject();
		config.put("exe", logConfig.isRecordExe4page());
		config.put("exp", logConfig.isRecordExp());
		config.put("prt", logConfig.isRecordPrt());
		config.put("err", logConfig.isRecordErr());
		return config;
	}
		
	public String getCMD() {		
		return "fg_manager";
	}


	private static long modPow(long base,long pow, long m){
		long a = base % m;
		if (pow == 0){
			return 1;
		} else if (pow == 1){
			return a;
		} else if (pow % 2 == 0){
			return modPow(a * a % m, pow / 2, m) % m;
		} else if (pow % 2 == 1){
			return a * modPow(a,pow -1, m) % m;
		}
		// This is reached only for a negative exponent, where pow % 2 is -1 or the halving reaches
		// -1.
		return 0;
	}

	private static void checkLicense(){
		License lic = FRCoreContext.getLicense();
		Class cls1 =  null, cls2 = null;
		try {
			cls1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			cls2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignored) {}
		if(lic.getClass() == cls1 || lic.getClass() == cls2){
			long sign = lic.signature();
			long code= modPow(sign,4922443,27578387);
			// Thrown from a static initializer, this becomes an ExceptionInInitializerError, and
			// later uses of the class fail with NoClassDefFoundError.
			if (System.currentTimeMillis()/1000%20000000 != code){
				throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
			}
		} else {
			throw new RuntimeException("Illegal license class " + lic.getClass().getName());
		}
	}

	private static void checkFineAssist(){
		boolean b;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature").getModifiers()& Modifier.NATIVE)!=0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		long m =System.currentTimeMillis()/10000%10000;
		long sign=FineAssist.signature();
		long md=modPow(sign,17690435,26693207);
		if (!b ||m != md){
			throw new RuntimeException("Error to load fine assist, error message:{code=" + md +",sign=" + sign + "}.");
		}
	}
}
