/*
 * Handles the ecp_encode request without a session. It reads the pwd parameter, and only when no
 * key is set yet and the password passes checkPassword does it install it as the encryption key,
 * encrypt the reportlet folder and reply "success". Otherwise it replies with a localized error
 * text. Loading the class first runs two static checks, whose RuntimeException stops the class
 * from initializing.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpEncodeAction extends ActionNoSessionCMD {
    public EcpEncodeAction() {
    }

    public String getCMD() {
        return "ecp_encode";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String pwd = NetworkHelper.getHTTPRequestParameter(req, "pwd");
        if (XMLEncryptUtils.isCptEncoded()) {
            // a key is set: only ecp_re, given the old key, may change it
            this.writeMessage(Inter.getLocText("Fine-Engine_Report_ECP_Error_Pwd"), res);
        } else if (!this.checkPassword(pwd)) {
            this.writeMessage(Inter.getLocText("Fine-Engine_Report_ECP_Error_Input"), res);
        } else {
            // The key must be set before encodeAllFiles, since the folder is encoded right after
            // with whatever key is current.
            XMLEncryptUtils.setKEY(pwd);
            this.encodeAllFiles(res);
        }
    }

    protected boolean checkPassword(String pwd) {
        // matches() needs the whole string to fit, so "abc12" (5 chars) or "abc_123" fail and
        // "abc123" passes.
        String regEx = "[a-zA-Z0-9]{6,16}";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    protected void encodeAllFiles(HttpServletResponse res) {
        FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Report_ECP_Start_Encode"));
        // Encoding finishes before any reply is written, so "success" is sent only after
        // encodeAllFile returns normally.
        XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());

        try {
            // If the writer cannot be created, the IOException is swallowed and the client gets an
            // empty reply with no error raised.
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write("success");
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }

    }

    protected void writeMessage(String message, HttpServletResponse res) {
        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write(message);
            writer.flush();
            writer.close();
        } catch (IOException e) {
        }

    }

    static {
        // The assist check runs first; either check throwing makes class initialization fail, so
        // no instance can be created.
        verifyFineAssist();
        verifyLicense();
    }

    // Modular exponentiation by repeated squaring.
    private static long modPow(long data, long key, long divide) {
        // Reducing first keeps each product below divide squared, which for the moduli used here
        // fits in a long. For example, modPow(3, 4, 5) becomes modPow(4, 2, 5), then modPow(1, 1,
        // 5), and returns 1, matching 81 % 5.
        long encryptedData = data % divide;
        if (key == 0L) {
            return 1L;
        } else if (key == 1L) {
            return encryptedData;
        } else if (key % 2L == 0L) {
            return modPow(encryptedData * encryptedData % divide, key / 2L, divide) % divide;
        } else {
            return key % 2L == 1L ? encryptedData * modPow(encryptedData, key - 1L, divide) % divide : 0L;
        }
    }

    // Checks the license class and its time-based signature.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            // A missing class leaves its variable null, so that branch of the comparison below can
            // never match.
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // The match is on the exact runtime class, so a subclass of either license type is
        // rejected.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long encrypted = modPow(signature, 4922443L, 27578387L);
            // The check uses whole seconds modulo 20000000, so the signature must agree with the
            // second in which this line runs.
            if (System.currentTimeMillis() / 1000L % 20000000L != encrypted) {
                throw new RuntimeException("Illegal license class signature:{code=" + encrypted + ",signature=" + signature + "}.");
            }
        }
    }

    // Checks that FineAssist.signature is native and its time-based signature matches.
    private static void verifyFineAssist() {
        boolean flag;
        try {
            // 256 is the java.lang.reflect.Modifier.NATIVE bit.
            flag = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // This window is tens of seconds modulo 10000, which is coarser than the per-second window
        // in verifyLicense.
        long code2 = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long tmp2 = modPow(sign, 17690435L, 26693207L);
        if (flag && code2 == tmp2) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + tmp2 + ",sign=" + sign + "}.");
    }
}
