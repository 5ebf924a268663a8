/*
 * Handles the "ecp_bak" request, which copies the reportlet folder to a caller-given path and then
 * ECP-encrypts the report files. The action reads "path" and "pwd", refuses if a key is already
 * set or the password fails the parent's check, stores the password as the key, copies the folder,
 * and hands off to the parent's encodeAllFiles. A static initializer runs two time-based signature
 * checks when the class loads, and a failed check throws.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;

import java.io.File;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 备份报表目录后进行ECP加密的Action.
 */
public class EcpBackupAction extends EcpEncodeAction {


    @Override
    public String getCMD() {
        return "ecp_bak";
    }


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        // A missing "path" makes the action return without writing any response.
        String path = NetworkHelper.getHTTPRequestParameter(req, "path");
        String pwd = NetworkHelper.getHTTPRequestParameter(req, "pwd");
        if (StringUtils.isEmpty(path)) {
            return;
        }

        if (XMLEncryptUtils.isCptEncoded()) {
            // a key is set: only ecp_re, given the old key, may change it
            this.writeMessage(Inter.getLocText("Fine-Engine_Report_ECP_Error_Pwd"), res);
            return;
        } else if (!super.checkPassword(pwd)) {
            this.writeMessage(Inter.getLocText("Fine-Engine_Report_ECP_Error_Input"), res);
            return;
        } else {
            // The key is stored before the copy, so it stays set even if the copy below fails.
            XMLEncryptUtils.setKEY(pwd);
        }

        try {
            File des = new File(path);
            IOUtils.copy(XMLEncryptUtils.getReportletFolder(), des);
        } catch (Exception e) {
            return;
        }

        super.encodeAllFiles(res);
    }

    static {
        // If either check throws, class initialization fails and the action cannot be used.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Computes x^y mod n by repeated squaring; for example, modPow(3,5,7) gives modPow(3,4,7)*3%7,
     * and modPow(3,4,7) squares to modPow(2,2,7), then modPow(4,1,7), which is 4, so the result is
     * 12%7=5.
     */
    private static long modPow(long x, long y, long n) {
        x = x % n;
        if(y == 0) {
            return 1;
        } else if(y == 1) {
            return x;
        } else if(y % 2 == 0) {
            long z = (x * x % n);
            return modPow(z, y / 2, n) % n;
        } else if(y % 2 == 1) {
            return modPow(x, y - 1, n) * x % n;
        } else {
            return 0;
        }
    }

    /**
     * Accepts only a license whose class is exactly one of the two named classes, loaded through
     * FineAssist's class loader. If loading fails, neither class matches and the method throws.
     */
    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        ClassLoader cl = FineAssist.class.getClassLoader();
        Class loadClass = null;
        Class loadClass1 = null;
        try {
            loadClass = cl.loadClass("com.fr.license.entity.FineLicense");
            loadClass1 = cl.loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        boolean pass = false;
        if(l.getClass() == loadClass) {
            pass = true;
        }
        if(l.getClass() == loadClass1) {
            pass = true;
        }
        if(!pass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long s = l.signature();
        long ss = modPow(s, 4922443, 27578387);
        // The modPow result must equal the current epoch seconds modulo 20000000.
        if(System.currentTimeMillis() / 1000 % 20000000 != ss) {
            throw new RuntimeException("Illegal license class " + "signature:{code=" + ss + ",signature=" + s + "}."
            );
        }
    }

    /**
     * Requires FineAssist.signature to be declared native, since 256 is the Modifier.NATIVE bit.
     */
    private static void verifyFineAssist() {
        boolean b = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            b = (method.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // This is the current time in 10-second units modulo 10000, so the signature check depends
        // on when the class loads.
        long cl = System.currentTimeMillis() / 10000 % 10000;
        long abs = FineAssist.signature();
        long ss = modPow(abs, 17690435, 26693207);
        if(!b || cl != ss) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + ss + ",sign=" + abs + "}.");
        }
    }
}
