/*
 * Builds a report's loading page and the parameter-panel settings embedded in it. dealWithLoading
 * collects the session's workbook, the actor's panel type, sheets and script, the background and
 * fit settings, and the config4ParameterPanel output into a map. It renders that map with the
 * loading.tpl template, then flushes and closes the writer. config4ParameterPanel uses isNeedPara
 * and isSupportPara to decide when to return an empty object instead. executeSheetName adds one
 * tab item per sheet, evaluating formula names first.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.parameter.ParameterUI;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.report.fit.FitUtil;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * RType的缺省实现.
 */
public abstract class RTypeService {
    /**
     * Template key under which the fit configuration is passed as a string.
     */
    private static final String FIT_CONFIG = "__fitConfig__";

    static {
        verifyFineAssist();
        verifyLicense();
    }


    public static void dealWithLoading(final Repository repository, PrintWriter writer, Actor actor,
                                       boolean supportPara) throws Exception {
        // The repository's session must be a ReportSessionIDInfor here, while
        // config4ParameterPanel casts the same session to ReportSession.
        ReportSessionIDInfor session = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);
        FineBook fineBook = session.getContextBook();

        JSONObject bg = BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(fineBook), repository);
        Map<String, Object> map = new HashMap<String, Object>();
        String type = actor.panelType();
        JSONArray sheets = actor.processMultipleSheet(repository);

        map.put("rtype", type);
        map.put("sheets", sheets);
        map.put("param", config4ParameterPanel(repository, supportPara));
        map.put("browserbg", bg);

        // The actor's main script is read and placed into the map as text, not as a path.
        String rtype_js = BaseUtils.readResourceAsString(actor.mainJavaScriptPath());

        map.put("rtype_js", rtype_js);
        map.put("__fit__", isFitInBrowser(fineBook));
        dealWithFitConfig(map, fineBook);

        int index = actor.calculateCurrentSheetIndex(repository);
        // A non-negative index turns on single-sheet mode and tells the template which report to
        // show; a negative one adds neither key.
        if (index >= 0) {
            map.put("__singlesheet__", true);
            map.put("reportIndex", index);
        }

        TemplateUtils.dealWithTemplate("/com/fr/web/core/tpl/loading.tpl", writer, map);

        // The writer is closed after rendering, so callers must not write to it afterwards.
        writer.flush();
        writer.close();
    }

    private static void dealWithFitConfig(Map<String, Object> map, FineBook fineBook) {
        map.put(FIT_CONFIG, FitUtil.getFitConfig(fineBook.getReportFitAttr()).toString());
    }

    private static boolean isFitInBrowser(FineBook fineBook) {
        return FitUtil.isCptFitInBrowser(fineBook.getReportFitAttr());
    }

    /**
     * Appends a tab item for one sheet. A null name adds nothing, and any failure is logged and
     * skipped so the remaining sheets still load.
     */
    public static void executeSheetName(Repository repository, String sheetName, JSONArray items, int reportIndex) {
        try {
            if (sheetName == null) {
                return;
            }
            CalculatorProvider cu = repository.getCalculator();
            // Names beginning with "=" are evaluated as formulas by the repository's calculator,
            // and the converted result becomes the title.
            if (sheetName.startsWith("=")) {
                Object result = cu.eval(sheetName);
                sheetName = Utils.objectToString(CalculatorProviderContext.getValueConverter().result2Value(result));
            }
            // The id is the title followed by the index, so "Sheet1" at index 0 gives "Sheet10".
            items.put(new JSONObject().put("id", sheetName + reportIndex)
                    .put("lazyload", true)
                    .put("closable", true)
                    .put("title", sheetName)
            );
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Returns true when no parameter panel should be built: the parameter feature is unsupported,
     * the window is not shown, or there is no UI.
     */
    public static boolean isSupportPara(ReportParameterAttr pat, ParameterUI ui) {
        return (!VT4FR.ParameterInterface.isSupport() || !(pat.isShowWindow())) || ui == null;
    }


    /**
     * Returns true, meaning skip the panel, when supportPara is false or there is no parameter
     * attribute.
     */
    public static boolean isNeedPara(boolean supportPara, ReportParameterAttr pat) {
        return !supportPara || pat == null;
    }

    public static JSONObject config4ParameterPanel(Repository repository, boolean supportPara) throws JSONException {
        ReportSession sessionInfo = (ReportSession) RepositoryHelper.getSessionIDInfor(repository);
        // A missing workbook definition is treated as having no parameter attribute.
        ReportParameterAttr pat = sessionInfo.getWorkBookDefine() == null ? null : sessionInfo.getWorkBookDefine().getReportParameterAttr();
        // Checked before getParameterUI, so a null pat is never dereferenced.
        if (isNeedPara(supportPara, pat)) {
            return new JSONObject();
        }

        ParameterUI ui = pat.getParameterUI();
        if (isSupportPara(pat, ui)) {
            return new JSONObject();
        }

        JSONObject jo = new JSONObject();
        jo.put("showType", pat.getWindowPosition());
        jo.put("alignLocation", pat.getAlign());

        // The window title is sent only for window position 0.
        if (pat.getWindowPosition() == 0) {
            jo.put("paramWindowTitle", pat.getParameterWindowTitle());
        }
        jo.put("delay", pat.isDelayPlaying());
        //参数面板的背景样式.
        jo.put("parambg", BaseHTMLWriterUtils.jsonBackground(pat.getBackground(), repository));
        jo.put("useParamsTemplate", pat.isUseParamsTemplate());

        // The returned object is whatever executedFormJS produces from these settings.
        return ui.executedFormJS(repository, jo);
    }

    //快速幂取模运算
    private static long powMod(long x, long n, long k) {
        long base = x % k;

        if (n == 0) {
            return 1;
        } else if (n == 1) {
            return base;
        } else if (n % 2 == 0) {
            return powMod((base * base) % k, n / 2, k) % k;
        } else if (n % 2 == 1) {
            return (base * powMod(base, n - 1, k)) % k;
        } else {
            return 0;
        }
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class clazz = null;
        Class trailClazz = null;
        try {
            clazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }
        if (license.getClass() != clazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long sign = powMod(signature, 4922443, 27578387);
        // The powMod result must equal the current second modulo 20000000, or loading stops here.
        if (System.currentTimeMillis() / 1000 % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    //验证识别魔法类
    private static void verifyFineAssist() {
        boolean hasModifiedNative = false;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                hasModifiedNative = true;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second units modulo 10000; every call within one ten-second slot expects the same
        // value.
        long time = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435, 26693207);
        if (!(hasModifiedNative && time == sign)) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
