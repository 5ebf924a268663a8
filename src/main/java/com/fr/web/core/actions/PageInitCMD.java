/*
 * Builds and writes the initial page for a report session that is already registered under the
 * given id. It creates a template context from the session's actor and fills in the locale, then
 * adds any script and style fragments that registered placeholders supply. When AMD is supported
 * it also adds two rendered templates, then flushes the HTML. A static initializer first runs the
 * FineAssist check and the license check, and a throw from either aborts class loading.
 */
package com.fr.web.core.actions;

import com.fr.base.TemplateUtils;
import com.fr.base.entity.AMDConstants;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.stable.PreviewActor;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.StylePlaceHolder;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageInitCMD extends ActionNoSessionCMD {

    static {
        verifyFineAssist();
        verifyLicense();
    }

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// Looks the session up by id and requires it to be a ReportSessionIDInfor; a missing or
		// other session ends the call without writing a response.
		ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
		if (reportSessionIDInfor == null) {
			return;
		}

		PreviewActor actor = new PreviewActor(reportSessionIDInfor.getActor());
		// The context is a map that later steps fill before it reaches the templates and the HTML
		// writer.
		Map context = actor.createContext4Tpl(req, reportSessionIDInfor);

		// A non-empty fr_locale stored among the session parameters wins. Only when it is null or
		// empty does the request parameter of the same name supply the value, and that value may
		// itself be null.
		String fr_locale = (String) reportSessionIDInfor.getParameterValue("fr_locale");
		if(StringUtils.isNotEmpty(fr_locale)) {
			context.put("__fr_locale__", fr_locale);
		} else {
			context.put("__fr_locale__", WebUtils.getHTTPRequestParameter(req, "fr_locale"));
		}
		
		//后台给上钩子的页面预览出js
		String js = collectJavaScriptPlaceHolders();
		// The PageScript key is added only when at least one placeholder produced content; an
		// empty concatenation leaves the key absent.
		if (StringUtils.isNotEmpty(js)) {
			context.put("PageScript", js);
		}
		String style = collectStylePlaceHolders();
		if (StringUtils.isNotEmpty(style)) {
            context.put("PageStyle", style);
		}

        // mainConfig is rendered and stored first, so the entry template, which is rendered with
        // the same context, can already read it.
        if(AMDConstants.isSupportAMD()) {
			context.put("mainConfig", TemplateUtils.renderTemplate("/com/fr/web/main_config.js", context));
			context.put("entry", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/page.entry.tpl", context));
		}

		// An IOException while writing is logged and swallowed; any other exception propagates to
		// the caller.
		try {
			actor.flushHtml(req, res, context, reportSessionIDInfor);
		} catch (IOException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	//xml配置获取加载的js钩子
	private static String collectJavaScriptPlaceHolders() {
		StringBuilder js = new StringBuilder();
		
        // Fetches every registered JavaScriptPlaceHolder. The raw Set cast is unchecked, so an
        // element of another type would only fail inside the loop.
        Set<JavaScriptPlaceHolder> result = (Set<JavaScriptPlaceHolder>) (Set) ExtraReportClassManager.getInstance().getArray("JavaScriptPlaceHolder");
        for (JavaScriptPlaceHolder holder : result) { 
        	// Fragments are joined with no separator, in the iteration order of the returned set.
        	js.append(holder.placeHolderContent());
	    }
		
		return js.toString();
	}
	
	//xml配置获取加载的css钩子
	private static String collectStylePlaceHolders() {
        StringBuilder css = new StringBuilder();

        // Works like the script collector, but for StylePlaceHolder entries, joining them with no
        // separator.
        Set<StylePlaceHolder> result = (Set<StylePlaceHolder>) (Set) ExtraReportClassManager.getInstance().getArray("StylePlaceHolder");
        for (StylePlaceHolder holder : result) {
            css.append(holder.placeHolderContent());
        }

        return css.toString();
    }

    @Override
    public String getCMD() {
        // The command name this handler answers to.
        return "pw_init_page";
    }

    /**
     * Uses the same square-and-multiply routine as the other commands; modPow(3, 5, 7) = 5.
     */
    private static long modPow(long a, long b, long c) {
        a = a % c;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            return (modPow(a * a % c, b / 2, c)) % c;
        } else if (b % 2 == 1) {
            return a * modPow(a, b - 1, c) % c;
        }
        return 0;
    }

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
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        // The check passes only when the value equals the epoch seconds modulo 20000000 at the
        // moment it runs.
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="+code+",signature="+signature+"}.");
        }
	}

	private static void verifyFineAssist() {
		boolean isNative;
		try {
			Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
			isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
        // Bucket example: at 1234567890123 ms, dividing by 10000 gives 123456789, and modulo 10000
        // gives 6789, the value the code must match.
        long a = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || a != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="+code+",sign="+signature+"}.");
        }
	}
}
