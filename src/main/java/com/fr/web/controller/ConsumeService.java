/*
 * Receives a JSON array of front-end timing records on POST /{version}/consume/ajax, with login
 * optional. Each array element becomes one AjaxConsume metric submitted to MetricRegistry. The
 * handler returns nothing to the client. A static block first runs the FineAssist check and then
 * the license check, and a failure in either keeps the class from initializing.
 */
package com.fr.web.controller;

import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.intelli.record.MetricRegistry;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.web.message.AjaxConsume;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

@Controller
@RequestMapping(value = "/{version}/consume")
public class ConsumeService {

    /**
     * Keys read from every array element: the session ID as a string, and the start time and
     * duration as longs.
     */
    private static final String ATTR_SESSION_ID = "sessionID";
    private static final String ATTR_START_TIME = "startTime";
    private static final String ATTR_DURATION = "duration";

    /**
     * 接收前端埋点统计的数据
     */
    @LoginStatusChecker(required = false)
    @RequestMapping(value = "/ajax", method = RequestMethod.POST)
    @ResponseBody
    public void submitAjaxConsume(HttpServletRequest request, HttpServletResponse response,
                                  @RequestParam(value = "consumeArray", required = true) String consumeArray) {

        JSONArray array = (JSONArray) JSONFactory.createJSON(JSON.ARRAY, consumeArray);
        for (int i = 0; i < array.length(); i++) {
            // Each element is cast to JSONObject, so an element that is not an object throws
            // ClassCastException and skips the elements after it.
            JSONObject obj = (JSONObject) array.get(i);
            String sessionID = obj.getString(ATTR_SESSION_ID);
            long startTime = obj.getLong(ATTR_START_TIME);
            long duration = obj.getLong(ATTR_DURATION);
            // Metrics are submitted one per element in array order, and an empty array submits
            // nothing.
            MetricRegistry.getMetric().submit(new AjaxConsume(sessionID, startTime, duration).transfer());
        }
    }

    static {
        verifyFineAssist();
        checkLicense();
    }

    /**
     * Square-and-multiply modular power: x is reduced first, even exponents square and halve, and
     * odd exponents drop to y-1. With x=5, y=3, maxBase=13 the result is 5·(25 mod 13)=5·12=60,
     * and 60 mod 13=8.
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

        // Only the two loaded license classes pass, and a class that failed to load cannot match.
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
        long currentTime = (System.currentTimeMillis() / 10000) % 10000;
        long signature = FineAssist.signature();
        long code = modularPower(signature, 17690435, 26693207);
        // The native modifier and a matching time-window code are both required, and any other
        // outcome throws.
        if (isNative && currentTime == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }
}
