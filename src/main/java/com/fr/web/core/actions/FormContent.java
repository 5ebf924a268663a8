package com.fr.web.core.actions;

import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.decision.security.base.WatermarkNamespace;
import com.fr.form.main.Form;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.web.WebContextProvider;
import com.fr.web.CopyrightInfoUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormContent extends ActionNoSessionCMD {
    static {
        verifyAssist();
        verifyLicense();
    }

    public String getCMD() {
        return "load_content";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        FormSessionIDInfor sessionInfor = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
        // An unknown session id sends an error through the shared handler, and nothing else is
        // written.
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            // Request parameters are applied to the session before the repository and calculator
            // are built from it.
            sessionInfor.applySessionIDInfoParameter(request);
            RepositoryDeal repository = new RepositoryDeal(request, sessionInfor, 96);
            Calculator calculator = sessionInfor.createSessionCalculator(request, response);
            Form form = this.loadForm(sessionInfor, repository);
            JSONObject content = form.createContentJSONConfig(repository, calculator);
            // The watermark combines template and global settings; when it is empty, no
            // "watermark" key is added.
            WatermarkAttr watermark = ReportUtils.getWatermarkAttrFromTemplateAndGlobal(form);
            if (!watermark.isEmpty()) {
                WebContextProvider webContext = sessionInfor.getWebContext();
                WatermarkNamespace namespace = new WatermarkNamespace(webContext.getAddress(), webContext.getUserName());
                // The namespace is pushed before calculateResultText, so the watermark text is
                // evaluated with the client's address and user name available to the calculator.
                calculator.pushNameSpace(namespace);
                watermark.calculateResultText(calculator);
                content.put("watermark", watermark.createJSONConfig());
            }

            content.put("copyright", CopyrightInfoUtils.createJSONConfig(request));
            PrintWriter writer = WebUtils.createPrintWriter(response);
            writer.write(content.toString());
            writer.flush();
            writer.close();
        }
    }

    /**
     * Chooses how the form is produced. Fit-in-browser forms on non-mobile devices go through
     * dealInVisible; all others are executed with an empty parameter map.
     */
    private Form loadForm(FormSessionIDInfor sessionInfor, Repository repository) throws Exception {
        Form form;
        if (sessionInfor.getForm2Show().isFitInBrowser() && !repository.getDevice().isMobile()) {
            form = sessionInfor.dealInVisible(repository);
        } else {
            form = sessionInfor.execute(repository, Collections.emptyMap());
        }

        return form;
    }

    // Recursive modular exponentiation: base^exponent mod modulus.
    private static long modPow(long base, long exponent, long modulus) {
        // Exponent 0 returns 1 even when base is 0. Exponent 1 returns the already-reduced base,
        // e.g. modPow(12, 1, 5) is 2.
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return reduced;
        } else if (exponent % 2L == 0L) {
            reduced = modPow(reduced * reduced % modulus, exponent / 2L, modulus);
            return reduced % modulus;
        } else if (exponent % 2L == 1L) {
            return reduced * modPow(reduced, exponent - 1L, modulus) % modulus;
        } else {
            return 0L;
        }
    }

    // Checks the license class and its time-bound signature.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // The license object must be exactly one of the two loaded classes. A subclass of either
        // fails, because the classes are compared by identity.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }

    // Checks that FineAssist.signature is native and its time-bound signature matches.
    private static void verifyAssist() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // timeCode is taken before the signature call, so a call that crosses a ten-second
        // boundary is compared against the earlier bucket.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
