/*
 * Returns the page setup of one report in a session as a JSON object. It looks up the report
 * session, reads the report index from the request and takes that report's settings, or the
 * defaults. From the paper setting it fills the orientation, the paper size name when it matches a
 * predefined size, the paper width and height, and the four margins. Lengths are in millimetres
 * for a China locale and in inches otherwise.
 */
package com.fr.web.core.actions;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.unit.UNIT;
import com.fr.web.JSONReportUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageSetupTemplateAction extends ActionNoSessionCMD {
	static{
		checkFineAssist();
		checkLicense();
	}
  public String getCMD() {
		return "read_page_setup_tpl";
	}
  
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) 
	throws Exception {
		ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(
				sessionID, ReportSessionIDInfor.class);
		// An unknown session ID gets an error response and no JSON.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" 
					+ sessionID + "\" not exist.");
			return;
		}
		              
		Map pageSetup = this.buildPageSetup(sessionIDInfor, req, res);
		
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(JSONReportUtils.objToJSONString(pageSetup));

		pw.flush();
		pw.close();
	}
	
	
	
	/*
	 * 通過報表取得頁面設置信息
	 */
	private Map buildPageSetup(ReportSessionIDInfor sessionIDInfor,HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		Map pageSetup = new HashMap();
		// A non-numeric reportIndex makes Integer.parseInt throw NumberFormatException, so the
		// command fails before any output.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		ReportSettingsProvider settings = sessionIDInfor.getReport2Show(reportIndex).getReportSettings();
		// Reports without their own settings fall back to the shared defaults.
		if (settings == null) settings = ReportSettings.DEFAULTSETTINGS;
		PaperSettingProvider paperSetting = settings.getPaperSetting();
		// With no paper setting the map stays empty, so even reportIndex is left out of the JSON.
		if (paperSetting == null) {
			return pageSetup;
		}
		pageSetup.put("reportIndex", new Integer(reportIndex));
		int orientation = paperSetting.getOrientation();
		// Orientation 0 yields portrait true and landscape false; any other value, such as 1,
		// gives the reverse.
		pageSetup.put("portrait", ComparatorUtils.equals(new Integer(orientation),new Integer(0)));
		pageSetup.put("landscape", !ComparatorUtils.equals(new Integer(orientation), new Integer(0)));
		
		this.fillPaperSettings(pageSetup, paperSetting);
		return pageSetup;
	}
	
	
	/**
	 * 填充纸张大小和页边距
	 */
	private void fillPaperSettings(Map pageSetup, PaperSettingProvider paperSetting){
		Locale locale = GeneralContext.getLocale();

		PaperSize paperSize = paperSetting.getPaperSize();
		// 0: 预定义纸张, 1: 自定义纸张
		int name = 1;
		// The name flag starts at 1 (custom) and drops to 0 (predefined) at the first row whose
		// size at index 1 equals the paper size. That row's name at index 0 becomes paperSize;
		// with no match the key is absent.
		for (int i = 0 ; i < ReportConstants.PaperSizeNameSizeArray.length; i++){
			Object[] obj = ReportConstants.PaperSizeNameSizeArray[i];
			if (ComparatorUtils.equals(paperSize, obj[1])) {
				pageSetup.put("paperSize", (String)obj[0]);
				name = 0;
				break;
			}
		}

		// 国际化
		if( ComparatorUtils.equals(Locale.CHINA, locale)){
			// A China locale gets millimetre values and any other locale inch values, each wrapped
			// in a Float before being turned into a string.
			pageSetup.put("user_width", Utils.convertNumberStringToString(new Float(paperSize.getWidth().toMMValue4Scale2())));
			pageSetup.put("user_height", Utils.convertNumberStringToString(new Float(paperSize.getHeight().toMMValue4Scale2())));
		}else{
			pageSetup.put("user_width", Utils.convertNumberStringToString(new Float(paperSize.getWidth().toINCHValue4Scale3())));
			pageSetup.put("user_height", Utils.convertNumberStringToString(new Float(paperSize.getHeight().toINCHValue4Scale3())));
		}
		// Exactly one of predefined and customed is true, following the name flag.
		pageSetup.put("predefined", ComparatorUtils.equals(new Integer(name), new Integer(0)));
		pageSetup.put("customed", ComparatorUtils.equals(new Integer(name), new Integer(1)));
		
		// The margin sides use the same locale rule as width and height, so the client sees every
		// length in one unit.
		Margin margin = paperSetting.getMargin();
		UNIT left   = margin.getLeft();
    	UNIT top    = margin.getTop();
    	UNIT right  = margin.getRight();
    	UNIT bottom = margin.getBottom();
    	if( ComparatorUtils.equals(Locale.CHINA, locale)){
    		pageSetup.put("margin_top", Utils.convertNumberStringToString(new Float(top.toMMValue4Scale2())));
    		pageSetup.put("margin_left", Utils.convertNumberStringToString(new Float(left.toMMValue4Scale2())));
    		pageSetup.put("margin_bottom", Utils.convertNumberStringToString(new Float(bottom.toMMValue4Scale2())));    		
    		pageSetup.put("margin_right", Utils.convertNumberStringToString(new Float(right.toMMValue4Scale2())));
    	}else{
    		pageSetup.put("margin_top", Utils.convertNumberStringToString(new Float(top.toINCHValue4Scale3())));
    		pageSetup.put("margin_left", Utils.convertNumberStringToString(new Float(left.toINCHValue4Scale3())));
    		pageSetup.put("margin_bottom", Utils.convertNumberStringToString(new Float(bottom.toINCHValue4Scale3())));    		
    		pageSetup.put("margin_right", Utils.convertNumberStringToString(new Float(
    				right.toINCHValue4Scale3())));
    	}
	}

	private static long modPow(long base,long pow, long m){
		long a = base % m;
		if (pow == 0){
			return 1;
		} else if (pow == 1){
			return a;
		} else if (pow % 2 == 0){
			// Reducing the base modulo m first keeps the squares within a long for any starting
			// value.
			return modPow(a * a % m, pow / 2, m) % m;
		} else if (pow % 2 == 1){
			return a * modPow(a,pow -1, m) % m;
		}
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
			// Whole seconds are compared, so the same signature passes or fails depending on the
			// second in which the class is initialized.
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
