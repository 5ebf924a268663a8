/*
 * Queries and saves a user's favorite report parameters through two endpoints under
 * /view/favor/params/{version}. Each handler reads the session ID from the request and hands the
 * request, the response and that ID to its RequestCMDReceiver action. The handlers return nothing,
 * so any output is written to the response by the action. A static block runs the FineAssist check
 * and then the license check, and a failure stops the class from initializing.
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
import com.fr.report.enhancement.params.template.QueryFavoriteParamsAction;
import com.fr.report.enhancement.params.template.SaveFavoriteParamsAction;
import com.fr.stable.web.RequestCMDReceiver;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

/**
 * 收藏参数查询个人参数
 */
@Controller("favoriteParamsService")
@RequestMapping(value = "/view/favor/params/{version}")
public class FavoriteParamsService {

    /**
     * One action object per endpoint, created with each instance of this class and used by every
     * request that instance handles.
     */
    private RequestCMDReceiver queryFavoriteParamsAction = new QueryFavoriteParamsAction();
    private RequestCMDReceiver saveFavoriteParamsAction = new SaveFavoriteParamsAction();

    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @RequestMapping(value = "/query", method = RequestMethod.GET)
    @ResponseBody
    public void queryFavoriteParams(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        // GET query. The action receives the raw request, so any parameters beyond the session ID
        // are read inside it.
        queryFavoriteParamsAction.actionCMD(req, res, sessionID);
    }

    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public void saveFavoriteParams(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        // POST save, with the same session lookup and hand-off as the query endpoint.
        saveFavoriteParamsAction.actionCMD(req, res, sessionID);
    }

    static {
        verifyFineAssist();
        checkLicense();
    }

    /**
     * Returns x^y mod maxBase, where an even y recurses on the squared base with y/2 and an odd y
     * multiplies in one x. For example, x=4, y=2, maxBase=6 gives 16 mod 6=4. A negative y ends in
     * the last return 0.
     */
    private static long modularPower(long x, long y, long maxBase) {
        x %= maxBase;
        if (y == 0) {
            return 1;
        }
        if (y == 1) {
            return x;
        }
        if (y % 2 == 0) {
            return modularPower((x * x) % maxBase, y / 2, maxBase) % maxBase;
        }
        if (y % 2 == 1) {
            return (x * modularPower(x, y - 1, maxBase)) % maxBase;
        }
        return 0;
    }

    private static void checkLicense() {

        License license = FRCoreContext.getLicense();

        Class fineLicenseClass = null;

        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        // A null class reference left by a failed load cannot equal a real class, so only a loaded
        // class can pass.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modularPower(signature, 4922443, 27578387);

        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            isNative = Modifier.isNative(FineAssist.class.getDeclaredMethod("signature").getModifiers());
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Counts 10-second windows modulo 10000, so the value the signature must produce changes
        // every 10 seconds.
        long currentTime = (System.currentTimeMillis() / 10000) % 10000;
        long signature = FineAssist.signature();
        long code = modularPower(signature, 17690435, 26693207);
        if (isNative && currentTime == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }

}
