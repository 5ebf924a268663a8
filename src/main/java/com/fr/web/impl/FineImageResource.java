/*
 * Wraps an ImageProvider so a page can receive it either as a PNG Base64 string or as JSON naming
 * a registered attachment. Loading the class first runs verifyFineAssist and then verifyLicense.
 * Each check derives a code from a signature through powMod and compares it with the current
 * clock. A failing check throws from the static initializer, which the JVM reports as an
 * ExceptionInInitializerError, and the class then cannot be used at all.
 */
package com.fr.web.impl;

import com.fr.base.Base64;
import com.fr.base.ImageProvider;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.AttachmentHelper;
import com.fr.web.ImageResourceProvider;

public class FineImageResource implements ImageResourceProvider {

    /**
     * Set once by the constructor and read by both output methods; the constructor accepts null
     * without checking.
     */
    private ImageProvider image;

    static {
        verifyFineAssist();//验证FineAssist.signature是native方法且签名有效，否则抛出异常
        verifyLicense();//验证许可类及许可签名，否则抛出异常
    }

    public FineImageResource(ImageProvider image) {
        this.image = image;
    }

    @Override
    public String createBase64() {
        // Uses the caching encoder Base64.encodeAndCache, whereas ImageResource calls plain
        // Base64.encode.
        return Base64.encodeAndCache(image, "png");
    }

    @Override
    public JSONObject createAttachmentJSON() {
        JSONObject jo = new JSONObject();
        // Each call hands the image to AttachmentHelper.addAttachment and keeps only the ID of the
        // returned attachment, next to a fixed cache flag of true.
        jo.put("id", AttachmentHelper.addAttachment(image).getID());
        jo.put("cache", true);
        return jo;
    }


    //计算 a^b mod mod
    private static long powMod(long a, long b, long mod) {
        // Recursive square-and-multiply: an even exponent squares the base and halves, an odd one
        // peels off one factor. Trace powMod(3, 5, 7): 3·powMod(3,4,7), which is powMod(2,2,7),
        // which is powMod(4,1,7) = 4, so 3·4 mod 7 = 5, the same as 243 mod 7. Reducing a below
        // mod first keeps a*a under mod², which fits in a long for these moduli.
        a = a % mod;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return (powMod(a * a % mod, b / 2, mod)) % mod;
        }
        if (b % 2 == 1) {
            return a * powMod(a, b - 1, mod) % mod;
        }

        // Reached only for a negative exponent: odd values give b % 2 == -1, and even ones halve
        // down to -1, so any negative b returns 0.
        return 0;
    }

    //验证许可类是否为FineLicense或TrailLicense，并校验许可签名
    private static void verifyLicense() {
        //许可类必须是FineLicense或TrailLicense
        License currentLicense = FRCoreContext.getLicense();
        Class FineLicense = null;
        Class TrailLicense = null;
        try {
            FineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignort) {
        }
        // A class that failed to load leaves its variable null, and no getClass() result equals
        // null. Only a license whose exact runtime class is one of the loaded classes passes; a
        // subclass does not.
        if (currentLicense.getClass() != FineLicense && currentLicense.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + currentLicense.getClass().getName());
        }
        //校验许可。
        long sign = currentLicense.signature();

        long code = powMod(sign, 4922443L, 27578387L);
        // Passes only when the code equals the Unix time in seconds modulo 20,000,000. At
        // 1,234,567,890 s that target is 14,567,890, so the required code changes every second.
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    //验证FineAssist.signature是native方法且签名有效，否则抛出带签名信息的异常
    private static void verifyFineAssist() {

        //检查signature方法是否为native方法
        int mod = 0;
        try {
            mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // 256 is the Modifier.NATIVE bit, so mod becomes 1 only when signature() is declared
        // native.
        if ((mod & 256) != 0) {
            mod = 1;
        } else {
            mod = 0;
        }

        // Milliseconds divided by 10,000 give ten-second steps, cut to the last four digits;
        // 1,234,567,890,123 ms yields 6789.
        long braze = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = powMod(sign, 17690435L, 26693207L);

        // Both conditions are required: the method must be native and the code must match; the
        // message carries both code and sign.
        if (mod == 0 || braze != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
