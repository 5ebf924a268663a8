/*
 * Builds a report template workbook for each session request and wraps it in the session object
 * the web layer keeps. createSessionIDInfor asks the subclass's createReport for the workbook,
 * chooses an Actor from the request, merges in any workflow parameters and attaches a
 * SessionReferrer before returning the built session info. dealWeblet passes request handling to
 * ReportletDealWith. The static initializer runs two signature checks when the class loads; if
 * either throws, class initialization fails and no subclass can be used.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.main.TemplateWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.AbstractWeblet;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.web.Browser;
import com.fr.web.WebletException;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.session.SessionReferrerContext;
import com.fr.web.utils.WebUtils;
import com.fr.write.WorkflowHandler;
import com.fr.write.WorkflowHandlerFactory;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表Weblet
 */
public abstract class Reportlet extends AbstractWeblet {

	static {
		checkAssistSignature();
		checkLicense();
	}

	public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionId, Map<String, Object> parameterMap) throws WebletException {
        // The request handed to the subclass is built from the parameter map, not from the HTTP
        // request.
        TemplateWorkBook wb = this.createReport(AbstractReportletRequest.getInstance(parameterMap));
        String reportletTitle = WebUtils.getHTTPRequestParameter(req, "reportletTitle");
        String title = WebUtils.getReportTitleFromRequest(req);
        Actor actor = createActor(req);
        String browserType = Browser.resolve(req).toString();
        WebContext webContext = new WebContext(sessionId, browserType, reportletTitle);
        ReportSessionIDInfor result = new ReportSessionIDInfor(parameterMap, wb, title, actor);
        // Workflow parameters are merged into result before the web context is built from it.
        applyWorkflowPara(req, result);

        TemplateSessionIDInfo templateSessionIDInfo = result.buildWebContext(webContext);
        //设置source
        templateSessionIDInfo.setSource(source());
        //设置SessionReferrer信息
        SessionReferrer sessionReferrer = referrer(req);
        result.setReferrer(sessionReferrer);
        // The same referrer is stored on the session object and also set in
        // SessionReferrerContext.
        SessionReferrerContext.setSessionReferrer(sessionReferrer);
        return templateSessionIDInfo;
	}

    //使用工作流相关的参数
    private void applyWorkflowPara(HttpServletRequest req, ReportSessionIDInfor result) {
        // When no workflow handler is registered this returns null and nothing is added.
        WorkflowHandler workflowHandler = WorkflowHandlerFactory.getHandler();
        if( workflowHandler != null ) {
            Map addition = workflowHandler.mixProcessParameters(req, new ReportRepositoryDeal(req, result));
            // A null or empty result from the handler leaves the session parameters unchanged.
            if (addition != null && !addition.isEmpty()) {
                result.applyParameter(addition);
            }
        }
    }

	/**
	 * 真正使用的actor.
	 *
	 * @param req 请求
	 * @return  真正使用的Actor
	 */
	protected Actor createActor(HttpServletRequest req) {
		// Order of choice: __bypagesize__ equal to "false" in any case wins and gives "nopage".
		// Otherwise op is used, or op_ when op is "getSessionID", and "page" when that value is
		// empty. For example, op=getSessionID and op_=write gives the "write" actor.
		String actorType = WebUtils.getHTTPRequestParameter(req, "op");
        if ("getSessionID".equals(actorType)) {//op的值是getSessionID时改用op_
            actorType = WebUtils.getHTTPRequestParameter(req, "op_");
        }

		if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
			return ActorFactory.getActor("nopage");
		}
        return ActorFactory.getActor(StringUtils.isNotEmpty(actorType) ? actorType : "page");
	}

    /**
     * 生成绑定参数的报表。
     *
     */
    public abstract TemplateWorkBook createReport(ReportletRequest req) throws WebletException;

    /**
     * sessionID是否需要占用
     *
     * @return 是否需要占用session
     */
    @Override
    public boolean isSessionOccupy() {
        return true;
    }

    /**
     * 设置模板的路径
     *
     * @param tpl 模板
     */
    public void setTplPath(String tpl) {
    }

    /**
     * 设置参数
     *
     * @param parameterMap 参数
     */
    public void setParameterMap(Map<String, Object> parameterMap) {

    }

    /**
     * 报表执行方法。
     * @param req        HTTP请求
     * @param res        HTTP反馈应答
     * @throws Exception        异常
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithReportlet(req, res, this);
    }

    //模幂运算 a^b mod c
    private static long modPow( long a, long b, long c ) {
        // Recursive square-and-multiply: even exponents square the base and halve b, odd exponents
        // peel off one factor. Example a=3, b=5, c=7: 3·modPow(3,4,7) → modPow(2,2,7) →
        // modPow(4,1,7)=4, so 3·4 mod 7 = 5, which matches 243 mod 7.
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
        } catch (ClassNotFoundException ex) {
        }
        // If a class fails to load its variable stays null, so that comparison never matches; with
        // both missing, every license is rejected.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            // The check passes only when this result equals the current epoch seconds modulo
            // 20000000.
            long code = Reportlet.modPow(signature, 4922443L, 27578387L);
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
            // 256 is the native bit of java.lang.reflect.Modifier, so FineAssist.signature must be
            // declared native.
            boolean isMod = (modifiers & 256) != 0;
            // Current time in ten-second units, modulo 10000, which the computed code must equal.
            long time = System.currentTimeMillis() / 10000L % 10000L;
            long sign = FineAssist.signature();
            long code = Reportlet.modPow(sign, 17690435L, 26693207L);
            if (!isMod || time != code) {
                throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
            }
        } catch (NoSuchMethodException e) {
            // A missing signature method becomes an unchecked exception and fails class
            // initialization.
            throw new RuntimeException(e);
        }
    }

}
