/*
 * Serves report preview requests, and makes class initialization fail unless two startup checks
 * pass. The static initializer requires FineAssist to declare a native signature method whose
 * value, after modPow, equals the current ten-second step. It then requires the License to be one
 * of two named classes whose signature, after modPow, equals the current second. A throw from
 * either check leaves the class uninitialized and the controller unusable, and requests go to the
 * inherited three-argument preview.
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

@Controller("reportRequestService")
@RequestMapping(ViewRequestConstants.REPORT_VIEW_PATH)
public class ReportRequestService extends BaseRequestService {
    static {
        // The FineAssist check runs first, so if it throws, verifyLicense is never reached.
        verifyFineAssist6();
        verifyLicense();
    }

    @RequestMapping("/**")
    @ResponseBody
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @ResourceCache
    public void preview(HttpServletRequest req, HttpServletResponse res) throws Exception {
        preview(req, res, ViewRequestConstants.REPORT_VIEW_PATH);
    }

    private static long modPow(long base, long m, long mod) {
        long remainder = base % mod;
        if (m == 0) {
            return 1;
        } else if(m == 1) {
            // Returns the remainder directly, so a negative base gives a negative result, because
            // Java's % keeps the sign of the dividend.
            return remainder;
        } else if (m % 2 == 0) {
            // Even exponent: square the remainder and halve m. For example, modPow(3, 4, 7)
            // becomes modPow(2, 2, 7), then modPow(4, 1, 7) = 4.
            return modPow(remainder * remainder % mod, m / 2, mod) % mod;
        } else if (m % 2 == 1) {
            return remainder * modPow(remainder, m - 1, mod) % mod;
        }
        // Only a negative m reaches here, and any negative m does, yielding 0.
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

        // A class that failed to load leaves its variable null, so no license class can match it
        // and this throws.
        if (!(license.getClass() == fineClass || license.getClass() == trailClass)){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        // Seconds since the epoch wrapped at 20000000; for example, 40000123 gives 123.
        long time = (System.currentTimeMillis() / 1000)% 20000000;

        if(time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist6() {
        boolean exist = false;
        try {
            // A null parameter-type array means no parameters, so this finds the zero-argument
            // signature. A missing method is rethrown unchecked and fails initialization.
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // the signature method must be native
            exist = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second steps wrapped at 10000; for example, 123456789 ms gives 2345.
        long time = (System.currentTimeMillis() / 10000)% 10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435, 26693207);
        if(!exist || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
