/*
 * Serves a reportlet request for a pooled report session: it either hands the request to an export
 * path when a format parameter is present, or renders the session's report as mobile JSON or as an
 * HTML page. The public entry points resolve a session ID through SessionPoolManager and stop when
 * it is null or unknown. The private overload then loads the ReportSessionIDInfor, settles on an
 * Actor and picks the output form. The HTML path fills a context map from the Actor, plugin
 * placeholders and built asset tags before the Actor writes the page. A static initializer runs
 * two signature checks at class load, and a throw there leaves the class unusable.
 */
package com.fr.web.core.reserve;

import com.fr.base.TemplateUtils;
import com.fr.base.entity.AMDConstants;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.FormatActionProvider;
import com.fr.report.fun.ReportPretreatmentProcessor;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ReportMainComponent;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.StylePlaceHolder;
import com.fr.stable.web.Weblet;
import com.fr.util.OutletUtils;
import com.fr.web.Browser;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.struct.AtomBuilder;
import com.fr.web.struct.Path;
import com.fr.web.struct.PathGroup;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportletDealWith{
    /**
     * Passed to setDateHeader as milliseconds since the epoch, so Expires names a moment before
     * 1970 and the response counts as already expired.
     */
    private static final int CACHE_EXPIRES = -10;


		/**
		 * Private constructor: every member here is static.
		 */
		private ReportletDealWith(){
		}

    /**
     * Entry for a plain Weblet, which returns without further work when the session ID is null or
     * not in the pool. Otherwise an optional pretreatment step runs first. Then the format
     * parameter decides between export and rendering with an Actor derived from the session.
     */
    public static void dealWithReportlet(HttpServletRequest request,
                                                HttpServletResponse response, Weblet weblet) throws Exception {
        String sessionID = SessionPoolManager.generateSessionID(request, response,weblet);
        if (sessionID != null && SessionPoolManager.hasSessionID(sessionID)) {
            // Looked up by name from the extra-class registry; a null result just skips
            // pretreatment.
            ReportPretreatmentProcessor reportPretreatmentProcessor = (ReportPretreatmentProcessor) ExtraReportClassManager
                    .getInstance().getSingle("ReportPretreatmentProcessor");
            if (reportPretreatmentProcessor != null) {
							reportPretreatmentProcessor.process(request, response, sessionID);
            }
            // Only presence matters, so even an empty format value takes the export path.
            if (WebUtils.getHTTPRequestParameter(request, "format") != null) {
                turnToExportWithSessionKept(request, response, sessionID);
            } else {
                // A null actor makes the private overload build one from the request and the
                // session's stored actor.
                dealWithReportlet(request, response, sessionID, null);
            }
        } else {
            return;
        }
    }

    /**
     * The session is marked alive for the duration of the export and closed afterwards. Close
     * runs even if the export throws.
     */
    public static void turnToExportWithSessionKept(HttpServletRequest request,
                                                   HttpServletResponse response, String sessionID) throws Exception {
        ExportSessionKeeper.getInstance().keepAlive(sessionID);
        try {
            turnToExport(request, response, sessionID);
        } finally {
            ExportSessionKeeper.getInstance().close(sessionID);
        }
    }

    /**
     * A provider for the format value, when the factory returns one, handles the whole response
     * itself. Otherwise the generic export service runs, in embed mode only when __embed__ is
     * exactly the string true.
     */
    public static void turnToExport(HttpServletRequest request, HttpServletResponse response, String sessionID)
            throws Exception {
        FormatActionProvider action = FormatActionFactory.getReqProcessor(WebUtils.getHTTPRequestParameter(request, "format"));
        if (action != null) {
            action.doAction(request, response);
        } else {
            ExportService.dealWithExport(request, response, sessionID,
                    "true".equals(WebUtils.getHTTPRequestParameter(request, "__embed__")));
        }
    }

    /**
     * Same session gate as the Weblet entry, but with no pretreatment and no export branch. It
     * renders with the reportlet's own Actor instead of one derived from the session.
     */
    public static void dealWithEmbeddedReportlet(HttpServletRequest request, HttpServletResponse response,
                                                 EmbeddedTplReportlet reportlet) throws Exception {
        String sessionID = SessionPoolManager.generateSessionID(request, response,reportlet);
        if (sessionID != null && SessionPoolManager.hasSessionID(sessionID)) {
            dealWithReportlet(request, response, sessionID, reportlet.getActor());
        } else {
            return;
        }
    }

    /**
     * Shared rendering step: it returns quietly if the pool holds no ReportSessionIDInfor for the
     * ID, and a caller-supplied actor takes precedence over one resolved from the request.
     * OutletUtils.jsonOutCheck chooses between the JSON response and the HTML page.
     */
    private static void dealWithReportlet(HttpServletRequest request, HttpServletResponse response,
                                          String sessionID, Actor actor) throws Exception {
        ReportSessionIDInfor ss = SessionPoolManager.getSessionIDInfor(sessionID,
                ReportSessionIDInfor.class);
        if (ss == null) {
            return;
        }
        if (actor == null) {
            actor = ActorFactory.getActor(request, ss.getActor());
        }
        if (OutletUtils.jsonOutCheck(request)) {
            dealWithMobile(request, response, ss, actor);
        } else {
            dealWithHtml(request, response, ss, actor);
        }
    }

    /**
     * Builds one JSON object from the workbook's mobile config, the Actor's mobile web attributes,
     * session ID, web title and schedule show type. It then adds sheet names and parameter data
     * and prints the object as the response.
     */
    public static void dealWithMobile(HttpServletRequest req, HttpServletResponse res,
                                      ReportSessionIDInfor infor, Actor actor) throws Exception {
        JSONObject json = JSONObject.create();
        Actor infoActor = actor;
        infor.getContextBook().getReportMobileAttr().createJSONConfig(json);
        JSONObject reportWebOptions = infoActor.createReportWebAttr4Mobile(req, infor);
        // The reportAttr key is left out entirely when the Actor returns null.
        if (reportWebOptions != null) {
            json.put("reportAttr", reportWebOptions);
        }
        json.put("sessionid", infor.getSessionID());
        json.put("webTitle", infor.getWebTitle());
        json.put("schShowType", infoActor.getScheduleShowType());
        int sheetCount = infor.getReportCount();
        // A sheets array is sent only for multi-sheet reports, so with one sheet the key is
        // absent. Null names are dropped, so for names A, null, C the array is [A, C] and
        // positions no longer match sheet indexes.
        if (sheetCount > 1) {
            JSONArray sheetArray = new JSONArray();
            json.put("sheets", sheetArray);
            for (int i = 0; i < sheetCount; i++) {
                String sheetName = infor.getReportName(i);
                if (sheetName != null) {
                    sheetArray.put(sheetName);
                }
            }
        }
        ReportParameterAttr parameterAttr = getReportParameterAttr(infor);
        ReportRepositoryDeal repositoryDeal = new ReportRepositoryDeal(req, infor);
        // Parameter keys are added only when the repository says the panel is shown and the
        // workbook definition has parameter attributes. A null ParameterUI still sends delay and
        // isShowWindow, just without widget data.
        if (ReportWebUtils.isShowParameterPanel(repositoryDeal) && parameterAttr != null) {
            json.put("delay", parameterAttr.isDelayPlaying());
            json.put("isShowWindow", parameterAttr.isShowWindow());
            ParameterUI parameterUI = parameterAttr.getParameterUI();
            if (parameterUI != null) {
                Calculator calculator = Calculator.createCalculator();
                parameterUI.createPara4Mobile(repositoryDeal, calculator ,json);
            }
        }
        WebUtils.printAsJSON(res, json);
    }

    /**
     * Null when the session has no workbook definition, which the mobile path treats as having no
     * parameter panel.
     */
    private static ReportParameterAttr getReportParameterAttr(ReportSessionIDInfor infor) {
        TemplateWorkBook wb = infor.getWorkBookDefine();
        return wb == null ? null : wb.getReportParameterAttr();
    }

    private static void dealWithHtml(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sessionIDInfo, Actor actor) throws IOException {
        // The Actor's template context; each later put adds a key, or replaces one of the same
        // name, for the page templates to read.
        java.util.Map conMap = actor.createContext4Tpl(request, sessionIDInfo);
        // No-cache and no-store headers are set before flushHtml writes the body, while headers
        // can still change.
        makeSureNotUseCacheWhenBack(response);

        conMap.put("__fr_locale__", createLocaleStr(request, sessionIDInfo));
        // The build number is URL-encoded as UTF-8 so it can sit in asset URLs as a version value.
        conMap.put("__v__", URLEncoder.encode(GeneralUtils.readBuildNO(), "UTF-8"));
        // Asset paths are resolved for the requesting browser, and one path group yields both the
        // style tags and the script tags.
        PathGroup paths = AtomBuilder.create().buildAssembleFilePath(Browser.resolve(request), ReportMainComponent.KEY);
        conMap.put("styleTag", AtomBuilder.create().toHtmlTag((Path[]) (Object) paths.toStylePathGroup()));
        conMap.put("scriptTag", AtomBuilder.create().toHtmlTag((Path[]) (Object) paths.toScriptPathGroup()));

        String JavascriptStringForReport;
        String JavascriptString;
        // Plugin script and style fragments are each joined into one string. The PageScript and
        // PageStyle keys are set only when that string is non-empty, so templates find them
        // missing rather than empty.
        if (StringUtils.isNotEmpty(JavascriptStringForReport = createScriptPlaceHolderString())) {
            conMap.put("PageScript", JavascriptStringForReport);
        }
        if (StringUtils.isNotEmpty(JavascriptString = createStylePlaceHolderString())) {
            conMap.put("PageStyle", JavascriptString);
        }

        // With AMD support, the main config is rendered and stored first. The entry template is
        // rendered afterwards from the same map, so mainConfig is already present in it.
        if (AMDConstants.isSupportAMD()) {
            String mainConfig = TemplateUtils.renderTemplate("/com/fr/web/main_config.js", conMap);
            conMap.put("mainConfig", mainConfig);
            String pageLoad = TemplateUtils.renderTemplate("/com/fr/web/core/tpl/page.entry.tpl", conMap);
            conMap.put("entry", pageLoad);
        }


        // Failures while writing the page are logged and swallowed, so callers see a normal return
        // even if the page was only partly written.
        try {
            actor.flushHtml(request, response, conMap, sessionIDInfo);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * A non-empty fr_locale stored as a session parameter wins over the request parameter of the
     * same name. Either value goes through replaceScript4Xss before it enters the template
     * context.
     */
    private static String createLocaleStr(HttpServletRequest request, TemplateSessionIDInfo sessionIDInfo) {
        String localStr = (String) sessionIDInfo.getParameterValue("fr_locale");
        return StringUtils.isNotEmpty(localStr) ? StableUtils.replaceScript4Xss(localStr) :
                StableUtils.replaceScript4Xss(WebUtils.getHTTPRequestParameter(request, "fr_locale"));

    }

    /**
     * Joins placeHolderContent of each registered JavaScriptPlaceHolder in the set's iteration
     * order; with no entries the result is empty and no PageScript key is set.
     */
    private static String createScriptPlaceHolderString(){
        java.util.Set<JavaScriptPlaceHolder> showJSList = (java.util.Set<JavaScriptPlaceHolder>) (java.util.Set) ExtraReportClassManager.getInstance()
                .getArray("JavaScriptPlaceHolder");

        StringBuilder javaScript = new StringBuilder();
        for (JavaScriptPlaceHolder showJS : showJSList) {
            javaScript.append(showJS.placeHolderContent());
        }

        return javaScript.toString();
    }

    /**
     * Same joining as for scripts, over StylePlaceHolder entries.
     */
    private static String createStylePlaceHolderString(){
        java.util.Set<StylePlaceHolder> styleList = (java.util.Set<StylePlaceHolder>) (java.util.Set) ExtraReportClassManager.getInstance()
                .getArray("StylePlaceHolder");

        StringBuilder style = new StringBuilder();
        for (StylePlaceHolder showStyle : styleList) {
            style.append(showStyle.placeHolderContent());
        }

        return  style.toString();
    }


    private static void makeSureNotUseCacheWhenBack(HttpServletResponse response) {
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setDateHeader("Expires", CACHE_EXPIRES);
    }


    /**
     * Computes x to the power n modulo Mod by recursive square-and-multiply: an even exponent
     * squares the base and halves n, and an odd one peels off a single factor. For example
     * modPow(3, 4, 5) squares 3 to 4, then squares 4 to 1 at n = 1 and returns 1, matching 81 mod
     * 5. Intermediate products stay below Mod squared, which fits in a long for the moduli used
     * here.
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
		
		static {
		    // Runs once when the class loads, before any static method can be called; the
		    // native-method check runs before the license check.
		    checkFineAssistSignature();
		    checkLicense();
	    }
		
		// the license must be one of the known license classes and carry a time-matching signature
		private static void checkLicense(){
			// Classes are compared by identity, so a subclass of either license class is rejected
			// too.
			License license = FRCoreContext.getLicense();
			Class fineLicense = null;
			Class trailLicense = null;
			try {
			    fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			    trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
			} catch (ClassNotFoundException e) {
			}
			if(license.getClass() != fineLicense && license.getClass() != trailLicense){
			    throw new RuntimeException("Illegal license class " + license.getClass().getName());
		    }
			
			long fineAssistSignature = license.signature();
			// The license signature raised to a fixed power modulo a fixed modulus must equal the
			// current epoch second reduced mod 20000000. A given signature passes only when the
			// clock reads a matching second.
			long value = modPow(fineAssistSignature, 4922443, 27578387);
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
			// Here time is counted in ten-second steps reduced mod 10000. The throw happens if
			// signature is not declared native or if its transformed value differs from that step.
			long struct = System.currentTimeMillis() / 10000 % 10000;
			long value = FineAssist.signature();
			long answer = modPow(value, 17690435, 26693207);
			if (modifiers == 0 || struct != answer) {
					throw new RuntimeException("Error to load fine assist, error message:{code=" + answer + ",sign=" + value + "}.");
			}
		}
    
}
