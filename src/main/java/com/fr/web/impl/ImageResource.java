/*
 * Pairs an AWT Image with the TemplateSessionIDInfo of its session, so the image can be output
 * either as a PNG Base64 string or as JSON holding the ID the session returns when the image is
 * added. Before the class can be used, its static initializer calls verifyFineAssist and then
 * verifyLicense. Both compare a powMod-derived code with the clock and throw on mismatch, which
 * leaves the class unusable.
 */
package com.fr.web.impl;

import com.fr.base.Base64;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.ImageResourceProvider;
import com.fr.web.core.TemplateSessionIDInfo;

import java.awt.Image;

public class ImageResource implements ImageResourceProvider {
    /**
     * Read by both output methods; set only in the constructor.
     */
    private Image image;
    /**
     * Used only by createAttachmentJSON, so a null value matters only there, where it would throw
     * a NullPointerException.
     */
    private TemplateSessionIDInfo sessionIDInfo;

    static {
        verifyFineAssist();//验证FineAssist.signature是native方法且签名有效，否则抛出异常
        verifyLicense();//验证许可类及许可签名，否则抛出异常
    }

    public ImageResource(Image im, TemplateSessionIDInfo info) {
        this.image = im;
        this.sessionIDInfo = info;
    }

    @Override
    public String createBase64() {
        // Plain Base64.encode with no cache, unlike the ImageProvider-based FineImageResource.
        return Base64.encode(image, "png");
    }

    @Override
    public JSONObject createAttachmentJSON() {
        JSONObject jo = new JSONObject();
        // The id is whatever addImage returns; unlike FineImageResource, no cache flag is written.
        jo.put("id", sessionIDInfo.addImage(image));
        return jo;
    }

    //计算 a^b mod mod
    private static long powMod(long a, long b, long mod) {
        // Square-and-multiply by recursion. Trace powMod(2, 6, 5): 6 is even, so the call becomes
        // powMod(4, 3, 5). 3 is odd, giving 4·powMod(4, 2, 5). powMod(4, 2, 5) becomes powMod(1,
        // 1, 5) = 1. Then 4·1 mod 5 = 4, which equals 64 mod 5.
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

        // Only a negative exponent gets here, because then b % 2 is -1; even negative values halve
        // down to -1, so any negative b yields 0.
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
        // An unloadable class leaves its reference null, which never matches, so the license's
        // exact runtime class must be one of the two loaded ones.
        if (currentLicense.getClass() != FineLicense && currentLicense.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + currentLicense.getClass().getName());
        }
        //校验许可。
        long sign = currentLicense.signature();

        long code = powMod(sign, 4922443L, 27578387L);
        // The code must equal epoch seconds modulo 20,000,000; at 1,234,567,890 s that is
        // 14,567,890, so the target moves each second.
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
        // Bit 256 is Modifier.NATIVE; mod turns into a 0/1 flag for whether signature() is native.
        if ((mod & 256) != 0) {
            mod = 1;
        } else {
            mod = 0;
        }

        // Ten-second buckets of the clock, keeping the last four digits; 1,234,567,890,123 ms
        // gives 6789.
        long braze = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = powMod(sign, 17690435L, 26693207L);

        // Fails if either the method is not native or the code differs from the bucket.
        if (mod == 0 || braze != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
