/*
 * Accepts parameter submissions over POST and passes each one, with the request's session id, to a
 * ParametersDataAction. The class will not initialize unless the static FineAssist and license
 * checks pass; these are the same two checks the other view controllers run. A failure throws from
 * the static initializer, so no instance of the controller can be created.
 */
package com.fr.web.controller;

import com.fr.data.NetworkHelper;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.TemplateAuth;
import com.fr.decision.webservice.bean.template.TemplateProductType;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.RequestCMDReceiver;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.core.actions.ParametersDataAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@Controller("parameterRequestService")
@RequestMapping("/view/para/{version}")
public class ParameterRequestService {
    /**
     * Created once per controller instance. Spring controllers are singletons by default, so this
     * one action object serves every concurrent submission.
     */
    private RequestCMDReceiver paramAction = new ParametersDataAction();

    static {
        // The FineAssist check runs before the license check, and a throw from it skips the
        // license check.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * 提交参数
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    @RequestMapping(value = "/submit", method = RequestMethod.POST)
    @ResponseBody
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void submitParameter(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionId = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        // The id is passed on without the lookup or null check the page controller's count and
        // config handlers perform.
        paramAction.actionCMD(req, res, sessionId);
    }

    /**
     * Computes base^m mod mod by recursive squaring. For example, modPow(3, 5, 7) gives 3 *
     * modPow(3, 4, 7) = 3 * 4 % 7 = 5, which is 243 mod 7.
     */
    private static long modPow(long base, long m, long mod) {
        long remainder = base % mod;
        if (m == 0) {
            return 1;
        } else if(m == 1) {
            return remainder;
        } else if (m % 2 == 0) {
            return modPow(remainder * remainder % mod, m / 2, mod) % mod;
        } else if (m % 2 == 1) {
            return remainder * modPow(remainder, m - 1, mod) % mod;
        }
        // Reached only for a negative exponent, so every negative m yields 0.
        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class fineClass = null;
        Class trailClass = null;
        try{
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }

        // A class that failed to load leaves its variable null, so no license class can equal it
        // and this throws.
        if (!(license.getClass() == fineClass || license.getClass() == trailClass)){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        // Seconds since the epoch wrapped at 20000000; 40000123 seconds gives 123, and the mapped
        // signature must equal it at that exact second.
        long time = (System.currentTimeMillis() / 1000) % 20000000;

        if(time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires signature to be declared native on FineAssist, and its mapped value to match the
     * current ten-second step.
     */
    private static void verifyFineAssist() {
        boolean exist = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // the signature method must be native
            exist = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second steps wrapped at 10000; for example, 123456789 ms gives 12345 steps and then
        // 2345.
        long time = (System.currentTimeMillis() / 10000)%10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435, 26693207);
        if(!exist || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
