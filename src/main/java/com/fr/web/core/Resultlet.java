/*
 * Gives callers a base for serving an already computed result workbook instead of a template.
 * createSessionIDInfor builds the request from the HTTP request, gets the workbook from the
 * subclass's createReport, and chains it with the title, actor and web context into a
 * ReportSessionIDInfor. Unlike the template path, it merges no workflow parameters and sets no
 * referrer, and dealWeblet does nothing. The same two load-time signature checks run here, so a
 * failure makes the class unusable.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.WebletException;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 简单结果集记录.
 */
public abstract class Resultlet implements Weblet {

	static {
		checkAssistSignature();
		checkLicense();
	}

    /**
     * 创建结果集Session。
     *
     * @param req     请求
     * @param sessionID 报表的唯一标识
     * @param parameterMap 参数
     * @return 结果集返回的session
     * @throws WebletException 生成SessionID的过程中出异常。
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map<String, Object> parameterMap) throws WebletException {
        // The subclass receives a request built from the HTTP request, and the parameter map only
        // reaches the session object.
        ResultWorkBook wb = this.createReport(AbstractReportletRequest.getInstance(req));
        String browerType = Browser.resolve(req).toString();
        String reportletTitle = WebUtils.getHTTPRequestParameter(req, "reportletTitle");
        String title = WebUtils.getReportTitleFromRequest(req);
        // The actor is chosen by ActorFactory straight from the request, without the
        // op/__bypagesize__ rules used for templates.
        Actor actor = ActorFactory.getActor(req);
        WebContext webContext = new WebContext(sessionID, browerType, reportletTitle);
        // The workbook is attached before the web context, and the value returned is whatever
        // buildWebContext yields.
        return new ReportSessionIDInfor(parameterMap, title, actor).buildResultWorkBook(wb).buildWebContext(webContext);
    }

	/**
	 * 生成绑定参数的报表。
	 *
	 * @param req 请求
	 * @return 传回的结果集
	 * @throws WebletException 报表异常
	 */
	public abstract ResultWorkBook createReport(ReportletRequest req) throws WebletException;

    /**
     * sessionID是否需要占用
     *
     * @return 是否需要占用session
     */
    public boolean isSessionOccupy() {
        return true;
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    //模幂运算 a^b mod c
    private static long modPow( long a, long b, long c ) {
        // Same recursion as in Reportlet: with c below 2^25, reduced operands keep each product
        // a·a under 2^50, so long arithmetic holds it.
        a %= c;
        if( b == 0 ) {
            return 1;
        }
        if( b == 1 ) {
            return a;
        }
        if( b % 2 == 0 ) {
            return modPow(a * a %c, b / 2, c) % c;
        }
        if( b % 2 == 1 ) {
            return a * modPow(a, b - 1, c) % c;
        }
        return 0L;
    }

    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // When either entity class cannot be loaded, its reference is null and cannot match the
        // license's class.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            // The license signature must map to the current epoch seconds modulo 20000000, or
            // loading stops.
            long code = Resultlet.modPow(signature, 4922443L, 27578387L);
            long time = System.currentTimeMillis() / 1000L % 20000000L;
            if (time != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }

    private static void checkAssistSignature() {
        try {
            Method e = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = e.getModifiers();
            // Tests the native modifier bit, 256, on FineAssist.signature.
            boolean isMod = (modifiers & 256) != 0;
            long time = System.currentTimeMillis() / 10000L % 10000L;
            long sign = FineAssist.signature();
            long code = Resultlet.modPow(sign, 17690435L, 26693207L);
            // Fails when the method is not native or when the code differs from the current
            // ten-second count modulo 10000.
            if (!isMod || time != code) {
                throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

}
