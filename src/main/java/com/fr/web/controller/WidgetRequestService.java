/*
 * A Spring MVC controller that takes POST requests on /view/widget/{version}/data and passes them,
 * with the request's session ID, to one WidgetDataAction. The annotations on the handler require
 * template authorization and a cookie-token login first. Before any instance exists, the static
 * initializer runs two checks. Class initialization fails if FineAssist.signature is not native or
 * if either time-based signature comparison does not match.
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
import com.fr.web.core.actions.WidgetDataAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Method;

@Controller("widgetRequestService")
@RequestMapping("/view/widget/{version}")
public class WidgetRequestService {
    /**
     * Created once in the constructor, so every request handled by this controller instance goes
     * through this single receiver.
     */
    private RequestCMDReceiver widgetAction;

    // 类加载时校验 FineAssist 和许可证
    static {
        // verifyFineAssist runs first, so if it throws, verifyLicense never runs and the class
        // fails to load with ExceptionInInitializerError.
        verifyFineAssist();
        verifyLicense();
    }

    public WidgetRequestService() {
        widgetAction = new WidgetDataAction();
    }

    @RequestMapping(value = "/data", method = RequestMethod.POST)
    @ResponseBody
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void getWidgetData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        response.setContentType(ViewRequestConstants.CONTENT_TYPE);
        // The session ID goes to the action next to the raw request, so the action can find the
        // session state that belongs to this widget request.
        String sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(request);
        widgetAction.actionCMD(request, response, sessionID);
    }


    // 计算 base^exponent mod modulus
    private static long modPow(long base, long exponent, long modulus) {
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return reduced;
        } else if (exponent % 2L == 0L) {
            return modPow(reduced * reduced % modulus, exponent / 2L, modulus) % modulus;
        } else {
            return exponent % 2L == 1L ? reduced * modPow(reduced, exponent - 1L, modulus) % modulus : 0L;
        }
    }


    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // The Class objects are compared by identity, so a subclass or a same-named class from
        // another loader is rejected. If loading failed above, both references stay null and every
        // license class is rejected.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            // The raised signature must equal the current epoch second modulo 20000000 at the
            // moment this line runs.
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }


    private static void verifyFineAssist() {
        boolean isNative;
        try {
            Method signatureMethod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // 256 is the Modifier.NATIVE bit, so isNative is true only when signature is declared
            // native.
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Epoch milliseconds divided by 10000 and then taken modulo 10000, a value that changes
        // every ten seconds. The code computed from the signature must equal it.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
