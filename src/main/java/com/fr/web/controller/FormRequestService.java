/*
 * Serves form preview requests, and makes class initialization fail unless two startup checks
 * pass. The static initializer first requires FineAssist to declare a native signature method
 * whose value, after modPow, equals the current ten-second step. It then requires the current
 * License to be one of two named classes whose signature, after modPow, equals the current second.
 * A throw from either check leaves the class uninitialized, so the controller cannot be used, and
 * requests go to the inherited three-argument preview.
 */
package com.fr.web.controller;

import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.TemplateAuth;
import com.fr.decision.webservice.bean.template.TemplateProductType;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.cache.ResourceCache;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@Controller("formRequestService")
@RequestMapping(ViewRequestConstants.FORM_VIEW_PATH)
public class FormRequestService extends BaseRequestService {
    static {
        // The FineAssist check runs first, so if it throws, verifyLicense is never reached.
        verifyFineAssist5();
        verifyLicense();
    }

    @RequestMapping("/**")
    @ResponseBody
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @ResourceCache
    public void preview(HttpServletRequest req, HttpServletResponse res) throws Exception {
        preview(req, res, ViewRequestConstants.FORM_VIEW_PATH);
    }

    /**
     * Computes base^m mod mod by recursive squaring. For example, modPow(3, 5, 7) is odd, so it
     * becomes 3 * modPow(3, 4, 7), which squares down to modPow(2, 2, 7) and then modPow(4, 1, 7)
     * = 4; that gives 3 * 4 % 7 = 5, which is 243 mod 7.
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
        // Reached only for a negative exponent, because halving any negative m ends at an odd
        // negative value, so every negative m yields 0.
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

        // If a class failed to load, its variable is still null and no license class can equal it,
        // so this throws.
        if (!(license.getClass() == fineClass || license.getClass() == trailClass)){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        // Whole seconds since the epoch, wrapped at 20000000, so 40000123 seconds gives 123; the
        // mapped signature must equal this exact value at the moment of the call.
        long time = (System.currentTimeMillis() / 1000)% 20000000;

        if(time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist5() {
        boolean exist = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // the signature method must be native
            exist = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second steps since the epoch, wrapped at 10000, so 123456789 ms gives 12345 and then
        // 2345.
        long time = (System.currentTimeMillis() / 10000)% 10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435, 26693207);
        if(!exist || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
