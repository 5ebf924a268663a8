/*
 * Answers POST /chart/chartAttr with a chart's attribute configuration as JSON. The handler
 * records the calculator context and sets the content type. It then builds a chart ID from the
 * request parameters, looks up the template session, and has the cached chart painter build the
 * configuration, which it prints to the response. A static block runs the FineAssist check before
 * the license check, and if either throws, the class fails to initialize and cannot serve
 * requests.
 */
package com.fr.web.controller;

import com.fr.base.chart.WebChartCacheSource;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.TemplateAuth;
import com.fr.decision.webservice.bean.template.TemplateProductType;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.VersionTransition;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

@Controller
@RequestMapping("/chart")
public class ChartRequestService {

    /**
     * 给定图表类型、info 获取属性配置信息
     */
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    @RequestMapping(value = "/chartAttr", method = RequestMethod.POST)
    @ResponseBody
    public void config(HttpServletRequest req, HttpServletResponse res, @RequestHeader("sessionID") String sessionID, @RequestParam("type") String chartType, @RequestParam(value = "sheetIndex", required = false) Integer sheetIndex, @RequestParam(value = "ecName", required = false) String ecName, @RequestParam("name") String chartCollectName, @RequestParam("originCellPosition") String multiChartIndex) throws Exception {
        VersionTransition.saveCalculatorContext(req, "/chart");
        res.setContentType(ViewRequestConstants.CONTENT_TYPE);
        // sheetIndex and ecName are optional and may be null here. The remaining strings are
        // passed through for WebChartIDInfo to parse.
        WebChartIDInfo info = WebChartIDInfo.parseWebChartIDInfo(chartType, sheetIndex, ecName, chartCollectName, multiChartIndex);
        // The session ID comes from the sessionID header, and the same value keys both this
        // session lookup and the chart painter lookup below.
        TemplateSessionIDInfo si = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        WebUtils.printAsJSON(res, WebChartCacheSource.getChartPainter(sessionID, info).createAttributeConfig(new RepositoryDeal(req, si)));
    }

    static {
        verifyFineAssist();
        checkLicense();
    }

    /**
     * Recursive modular exponentiation: an even exponent squares the reduced base and halves, and
     * an odd one multiplies in one factor. For example, x=2, y=5, maxBase=7 gives 2·(4^2 mod
     * 7)=2·2=4, which is 32 mod 7. A negative exponent falls through to return 0.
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

        // A ClassNotFoundException is swallowed above, which leaves that reference null, so only
        // the class that did load can match.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modularPower(signature, 4922443, 27578387);

        // Whole seconds, wrapping every 20000000 seconds. The code derived from the license
        // signature must equal this value at the moment of the call, or initialization throws.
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
        long currentTime = (System.currentTimeMillis() / 10000) % 10000;
        long signature = FineAssist.signature();
        long code = modularPower(signature, 17690435, 26693207);
        if (isNative && currentTime == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }
}
