/*
 * Renders the first form of a report session as a standalone HTML page. It takes the ResultReport
 * at form index 0 and creates a SheetPage provider for it through StableFactory. An HTMLOutlet
 * turns that provider into a tag tree inside a div, using a FormCellWriter and a
 * ReportRepositoryDeal for the request. The div is wrapped in a center tag when the browser asks
 * for it, and a named form tag is appended. The output is the page template with the parameter
 * map, then the tag tree, then closing body and html tags. A static block runs the FineAssist and
 * license time checks when the class loads.
 */
package com.fr.web.core.actions;

import com.fr.base.TemplateUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleSheetRender {
	
	public static void renderSimpleSheet(ReportSessionIDInfor reportSessionIDInfor, HttpServletRequest req, HttpServletResponse res, Map parameterMap) throws Exception {

        // Index 0 is used for the report, the cell writer and the form name alike, so only the
        // first form is ever rendered.
        int formIndex = 0;
        
        ResultReport resultReport = reportSessionIDInfor.getReport2Show(formIndex);
        
        
        // The key "0" pairs ResultReport.class with the first and only element of the argument
        // array below.
        HashMap pageClz = new HashMap();
        pageClz.put("0", ResultReport.class);

        ReportPageProvider pageProvider = StableFactory.getMarkedInstanceObjectFromClass("SheetPage",
    			new Object[]{resultReport}, pageClz, ReportPageProvider.class);

		// cr stays null unless the settings and their frozen column row are both present, and null
		// is then passed to setFrozenColumnRow unchanged.
		ColumnRow cr = null;
        if (resultReport.getReportSettings() != null && resultReport.getReportSettings().getWriteFrozenColumnRow() != null) {
            cr = resultReport.getReportSettings().getWriteFrozenColumnRow();
        }


        Tag p = new Tag("div").cls("formContentDIV");
        Repository repo = new ReportRepositoryDeal(req, reportSessionIDInfor, 96);
        HTMLOutlet htmlOutlet = new HTMLOutlet(pageProvider,
        		new FormCellWriter(repo, formIndex, pageProvider.getReportSettings()),
        		repo);
        htmlOutlet.setFrozenColumnRow(cr);
        htmlOutlet.setShowHeaderAndFooter(true);
        // The outlet writes into the div before any wrapping, so a center tag added next encloses
        // the whole rendered sheet.
        htmlOutlet.out(p);

        if (repo.getBrowser().shouldWrapCenter()) {
            p = new Tag("center").sub(p);
        }
        // The form name is "form-" plus the report name at index 0, and the form is added to p
        // whether p is still the div or the center wrapper.
        p.sub(new Tag("form").attr("name", "form-" + reportSessionIDInfor.getReportName(formIndex)).cls("form-submit"));
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
    	// The template is written first and the tag markup follows, so the closing body and html
    	// tags below are written by this method itself.
    	TemplateUtils.dealWithTemplate("/com/fr/web/core/simple_sheet.html", writer, parameterMap);
        p.writeHtml(writer);
        
        writer.println("</body>");
        writer.println("</html>");
        writer.flush();
        writer.close();
	}
	
	// 模幂运算
	private static long modPow(long base, long exponent, long modulus) {
		base %= modulus;
		if (exponent == 0) return 1;
		if (exponent == 1) return base;
		// see if it is divisible by 2
		if (exponent % 2 == 0) {
			// Squaring reduces the base again before the recursive call, so the product never
			// grows past the modulus squared.
			return modPow((base * base) % modulus, exponent / 2, modulus) % modulus;
		} else if (exponent % 2 == 1) {
			return (base * modPow(base, exponent - 1, modulus)) % modulus;
		}
		return 0;
	}

	// 校验license的类型及其签名与当前时间是否匹配
	private static void checkLicense() {
		final License license = FRCoreContext.getLicense();
		Class clazz1 = null;
		Class clazz2 = null;
		try {
			clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		// The license must be an instance of exactly one of the two classes loaded above;
		// subclasses fail.
		if (license.getClass() != clazz1 && license.getClass() != clazz2) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		final long signature = license.signature();
		final long code = modPow(signature, 4922443L, 27578387L);
		// One-second resolution: 1,700,000,123,456 ms gives 1,700,000,123 seconds, which is 123
		// modulo 20,000,000.
		final long ctm = (System.currentTimeMillis() / 1000) % 20000000L;
		if (ctm != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
		}
	}

	static {
		// Runs when the class is first initialized, before renderSimpleSheet can run.
		checkFineAssist();
		checkLicense();
	}

	// 校验FineAssist.signature为native方法且其签名与当前时间匹配
	private static void checkFineAssist() {
		boolean has = false;
		try {
			final Method m = FineAssist.class.getDeclaredMethod("signature");
			has = (m.getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Ten-second resolution modulo 10,000: the same reading gives 170,000,012, and then 12.
		final long ctm = (System.currentTimeMillis() / 10000) % 10000L;
		final long sign = FineAssist.signature();
		final long code = modPow(sign, 17690435L, 26693207L);

		// The check fails if the method is not native or the code does not match.
		if (!has || ctm != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
