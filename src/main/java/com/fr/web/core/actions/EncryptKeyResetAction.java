/*
 * Changes the key used to encrypt report XML files. The request supplies the old and new keys,
 * which are validated first. Every reportlet file is then decoded and, unless encryption is being
 * turned off, re-encoded under the new key. Validation, message and encoding helpers come from
 * EcpEncodeAction. Two time-based signature checks also run from the static initializer, and a
 * failure there stops the class from loading.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncryptKeyResetAction extends EcpEncodeAction {
    public EncryptKeyResetAction() {
    }

    @Override
    public String getCMD() {
        return "ecp_re";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String cmd) throws Exception {
        String newPass = NetworkHelper.getHTTPRequestParameter(req, "new_key");
        String oldPass = NetworkHelper.getHTTPRequestParameter(req, "old_key");
        // Each later failed check overwrites the message, so the last one applies. A new key equal
        // to the old one reports Same even if the old key is also wrong, and a wrong old key
        // outranks bad input.
        String errorMessage = "";
        if (!checkPassword(oldPass) || !checkPassword(newPass)) {
            errorMessage = Inter.getLocText("Fine-Engine_Report_ECP_Error_Input");
        }

        if (!ComparatorUtils.equals(oldPass, XMLEncryptUtils.getKEY())) {
            errorMessage = Inter.getLocText("Fine-Engine_Report_ECP_Error_Pwd");
        }

        if (ComparatorUtils.equals(newPass, oldPass)) {
            errorMessage = Inter.getLocText("Fine-Engine_Report_ECP_Error_Same");
        }

        // An empty message means all three checks passed.
        if (StringUtils.isEmpty(errorMessage)) {
            // Files are decoded while the old key is still current, before setKEY replaces it.
            this.decodeReportFiles();
            // A new key of "decode", in any case, clears the key so the files stay decoded, and a
            // success message is written.
            if ("decode".equalsIgnoreCase(newPass)) {
                newPass = "";
                this.writeMessage(Inter.getLocText("Fine-Engine_Report_ECP_Decode") + Inter.getLocText("Fine-Engine_Event_Success"), res);
            }

            XMLEncryptUtils.setKEY(newPass);
            // A blank key is still stored, but no files are re-encoded.
            if (StringUtils.isNotBlank(newPass)) {
                this.encodeAllFiles(res);
            }
        } else {
            this.writeMessage(errorMessage, res);
        }

    }

    private void decodeReportFiles() {
        XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
    }

    /**
     * Recursive square-and-multiply modular power; with moduli below 2^25, each product fits in a
     * long. Example: modPow(2, 10, 1000) squares down to modPow(256, 1, 1000) = 256, then 4 * 256
     * mod 1000 = 24, matching 1024 mod 1000.
     */
    private static long modPow(long base, long exponent, long mod) {
        base %= mod;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            base = base * base % mod;
            return modPow(base, exponent / 2L, mod) % mod;
        } else {
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, mod) % mod : 0L;
        }
    }

    /**
     * Throws unless the license object's class is one of the two named classes and
     * modPow(signature, 4922443, 27578387) equals the current epoch second modulo 20,000,000. The
     * classes are compared by identity, so subclasses fail. The expected code therefore changes
     * every second.
     */
    private static void checkLicenseClass() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long s = license.signature();
            long code = modPow(s, 4922443L, 27578387L);
            long now = System.currentTimeMillis() / 1000L;
            if (now % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + s + "}.");
            }
        }
    }

    /**
     * Throws if FineAssist.signature is not native or if its modPow result differs from the
     * current 10-second count modulo 10,000. A missing signature method is rethrown unchecked.
     */
    private static void checkAssistSignature() {
        boolean isNative;
        try {
            // 0x100 is the native modifier bit
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long now = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (!isNative || now != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

    static {
        // Both checks run once, when the class initializes, and a thrown exception leaves the
        // class unusable.
        checkAssistSignature();
        checkLicenseClass();
    }
}
