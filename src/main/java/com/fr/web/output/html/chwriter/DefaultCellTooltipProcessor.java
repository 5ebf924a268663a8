/*
 * Turns a cell's tooltip text into the title attribute of its HTML tag, using one shared instance
 * created when the class loads. Class loading first runs a license check and a signature check on
 * FineAssist. Each throws a RuntimeException when its computed value does not match the clock, so
 * the class then fails to initialize and no instance exists.
 */
package com.fr.web.output.html.chwriter;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.fun.impl.AbstractCellTagTransformer;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;

/**
 * 默认处理器
 */
public class DefaultCellTooltipProcessor extends AbstractCellTagTransformer {

    static {

        checkAssistSignature();
        checkLicense();
    }

    private static DefaultCellTooltipProcessor instance;
    static {
        // Static initializers run in source order, so the instance is built only after both checks
        // above have passed.
        instance = new DefaultCellTooltipProcessor();
    }

    /**
     * 获取实例
     * @return 实例
     */
    public static DefaultCellTooltipProcessor getInstance () {
        return instance;
    }


    @Override
    public Tag process(Calculator calculator, Tag tag, String tooltip, Object o) {
        // Only the tooltip argument is read; any earlier title is overwritten and the same tag
        // object is returned.
        tag.attr("title", tooltip);

        return tag;
    }

    /**
     * Raises a to the power b modulo c by recursive squaring: an even exponent squares the base
     * and halves b, an odd one splits off one factor. For example modPow(3, 4, 5) becomes
     * modPow(4, 2, 5), then modPow(1, 1, 5) = 1, which is 81 mod 5.
     */
    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0L) {
            return 1L;
        } else if (b == 1L) {
            return a;
        } else {
            return b % 2L == 0L ? modPow(a * a % c, b / 2L, c) % c : (
                    b % 2L == 1L ? a * modPow(a, b - 1L, c) % c : 0L);
        }
    }

    private static void checkLicense() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        // A class that fails to load leaves its variable null, so only a license whose class did
        // load can pass this comparison.
        if(l.getClass() != fineLicenseClass && l.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long s = l.signature();
        long c = modPow(s, 4922443L, 27578387L);
        // The transformed signature must equal the current Unix time in seconds modulo 20,000,000,
        // or initialization fails.
        if(System.currentTimeMillis() / 1000L % 20000000L != c) {
            throw new RuntimeException("Illegal license class signature:{code=" + c + ",signature=" + s + "}.");
        }
    }

    private static void checkAssistSignature() {
        boolean b = false;
        try {
            // Modifier bit 256 is Modifier.NATIVE, so b is true only when FineAssist.signature is
            // declared native.
            b = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long t = System.currentTimeMillis() / 10000L % 10000L;
        long s = FineAssist.signature();
        long c = modPow(s, 17690435L, 26693207L);
        if(!b || t != c) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + c + ",sign=" + s + "}.");
        }
    }

}
