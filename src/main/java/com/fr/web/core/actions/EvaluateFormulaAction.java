/*
 * Serves the "evaluate_formula" command. It evaluates the request's expression parameter with a
 * Calculator and answers with a JSON object, except when a forbidden formula comes from a mobile
 * device. If a session id is given, the session's table data source and name space are added to
 * the calculator before the request-parameter name space is pushed. Script restriction is switched
 * on for the evaluation and removed in a finally block. Loading the class runs initFineAssist and
 * then checkLicense, and a failure in either keeps the class from initialising.
 */
package com.fr.web.core.actions;

import com.fr.base.FormulaForbiddenException;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.NetworkHelper;
import com.fr.data.TableDataSource;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.security.WebSecurityConfig;
import com.fr.security.function.RestrictScriptKey;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EvaluateFormulaAction extends ActionNoSessionCMD {
    /**
     * Passes only when FineAssist.signature() is declared native (0x100 is the NATIVE modifier
     * bit) and the modPow of its value equals a code taken from the clock. Otherwise it throws a
     * RuntimeException that carries both numbers.
     */
    private static void initFineAssist() {
        boolean b;
        try {
            // signature() must be a native method
            b = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Changes every 10 seconds and lies in 0..9999. For example, 1,234,567,890,123 ms becomes
        // 123,456,789 and then 6789.
        long code = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long mod_code = modPow(sign, 17690435, 26693207);
        if (!b || code != mod_code) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + mod_code + ",sign=" + sign + "}.");
        }
    }

    static {
        // A RuntimeException here surfaces as ExceptionInInitializerError, and after that the
        // class cannot be used in this JVM.
        initFineAssist();
        checkLicense();
    }

    @Override
    public String getCMD() {
        return "evaluate_formula";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String expression = WebUtils.getHTTPRequestParameter(req, "expression");
        Object value = null;
        Calculator c = Calculator.createCalculator();
        JSONObject json = new JSONObject();
        // Stays "undefined" unless a session with a web context supplies a name. It is used only
        // in the log line for forbidden formulas.
        String userName = "undefined";
        try {
            if (StringUtils.isNotEmpty(sessionID)) {
                // 使用会话模板的数据集与命名空间
                final TemplateSessionIDInfo sessionInfor = SessionPoolManager.getSessionIDInfor(sessionID,
                        TemplateSessionIDInfo.class);
                c.setAttribute(TableDataSource.KEY, sessionInfor.getTableDataSource());

                c.pushNameSpace(SessionIDInfo.asNameSpace(sessionID));
                if (sessionInfor.getWebContext() != null) {
                    userName = sessionInfor.getWebContext().getUserName();
                }
            }
            // Pushed after the session name space, so request parameters are available even when
            // there is no session.
            c.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInforContainMPCache(req)));
            c.setAttribute(RestrictScriptKey.KEY, true);
            value = c.evalValue(expression);
            // A UtilEvalError skips this put, and the reply is then an empty JSON object.
            json.put("result", value);
        } catch (UtilEvalError ignore) {
        } catch (FormulaForbiddenException fe) {
            // Mobile requests get the exception rethrown. The finally block still clears the
            // restriction, but no JSON is written.
            if (NetworkHelper.getDevice(req).isMobile()) {
                throw fe;
            }
            String ip = WebServiceUtils.getIpInfoFromRequest(req);
            // With no session this reads "undefined@ip", and an empty user name leaves just the
            // IP.
            String requestInfo = StringUtils.isNotEmpty(userName) ? userName + "@" + ip : ip;
            FineLoggerFactory.getLogger().error(requestInfo + " is try to invoke restricted formula", fe);
            json.put("result", fe.getMessage());
            if (WebSecurityConfig.getInstance().isRemoteEvaluateLimitEnabled()) {
                json.put("error", "Fine-Engine_Remote_Evaluate_Limit_Tip");
            }
        } finally {
            // Clears the restriction on every path, including the rethrow above.
            c.removeAttribute(RestrictScriptKey.KEY);
        }
        WebUtils.printAsJSON(res, json);
    }

    /**
     * Recursive square-and-multiply: an even exponent squares the base and halves, an odd one
     * takes off one factor. For modPow(3,5,7): 3·modPow(3,4,7), then modPow(2,2,7), then
     * modPow(4,1,7)=4, so the result is 3·4 mod 7 = 5. Operands stay below n in size, so with the
     * moduli used here the products fit in a long.
     */
    private static long modPow(long a, long b, long n) {
        a %= n;
        if (b == 0) return 1;
        else if (b == 1) return a;
        else if (b % 2 == 0) {
            long num = modPow((a * a) % n, b / 2, n) % n;
            return num;
        } else if (b % 2 == 1) {
            long num = a * modPow(a, b - 1, n) % n;
            return num;
        } else {
            // Reached only for a negative odd exponent, where % returns -1. The callers here pass
            // positive exponents.
            return 0;
        }
    }

    /**
     * Accepts only a license whose class is exactly FineLicense or TrailLicense as loaded by
     * FineAssist's class loader. It then compares the modPow of the license signature with a clock
     * code.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        // If a class failed to load, its variable stays null. Since getClass() is never null, only
        // a class that did load can match.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            // 抛异常
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long mod_sign = modPow(sign, 4922443, 27578387);
        // Changes every second within 0..19,999,999. For example, 1,234,567,890,123 ms becomes
        // 1,234,567,890 and then 14,567,890.
        long check_code = (System.currentTimeMillis() / 1000) % 20000000;
        if (check_code != mod_sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + mod_sign + ",signature=" + sign + "}.");
        }
    }
}
