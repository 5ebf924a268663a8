/*
 * A mutable holder that pairs a cell Style with a pixel size, used by the HTML writer to pass the
 * target width and height along with the style. The Dimension given to the constructor is stored
 * as it is, so setWidth changes the caller's object and any other holder sharing it. Loading the
 * class runs the same static assist-signature and license checks as the HTML writer, and a failure
 * makes the class unusable.
 */
package com.fr.web.core.utils;

import com.fr.base.Style;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.awt.Dimension;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class StyleWithSize {
    private Style style;
    private Dimension dimension;

    public StyleWithSize(Style style, Dimension dimension) {
        this.style = style;
        this.dimension = dimension;
    }
    public StyleWithSize(Style style, int w, int h) {
        // Builds a new Dimension, so this constructor does not share its size with anyone.
        this(style, new Dimension(w, h));
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Dimension getDimension() {
        return dimension;
    }
    public int getWidth() {
        return dimension.width;
    }
    public void setWidth(int w) {
        // Writes through to the stored Dimension; there is no setter for height.
        dimension.width = w;
    }
    public int getHeight() {
        return dimension.height;
    }


    static {
        // Assist signature first, then license; an exception here fails class initialization.
        verifyAssistSignature();
        verifyLicense();
    }

    /**
     * 计算 a 的 b 次方对 m 取模
     */
    private static long modPow(long a, long b, long m) {
        // Same square-and-multiply recursion as the HTML writer's copy; operands stay below the
        // modulus, so each product fits in a long.
        a %= m;
        if (b == 0) {
            return 1L;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            long c = a * a % m;
            return modPow(c, b / 2, m) % m;
        } else if (b % 2 == 1) {
            return a * modPow(a, b - 1, m) % m;
        }
        return 0;
    }


    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();

        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // Fails unless the license's runtime class is exactly one of the two loaded classes; a
        // null license throws NullPointerException here.
        if (l.getClass() != fineLicenseClass && l.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long sign = l.signature();

        long code = modPow(sign, 4922443L, 27578387L);

        if (System.currentTimeMillis() / 1000L % 20000000L == code) {
            return;
        }

        throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
    }

    private static void verifyAssistSignature() {
        boolean isSigned = false;
        try {
            Method m = FineAssist.class.getDeclaredMethod("signature", new Class[0]);
            //signature 必须是 native 方法
            isSigned = (m.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The time in ten-second steps, modulo 10000, which must equal the transformed assist
        // signature.
        long code = System.currentTimeMillis() / 10000L % 10000L;

        long sign = FineAssist.signature();

        long d = modPow(sign, 17690435L, 26693207L);


        if (isSigned && code == d) {
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + d + ",sign=" + sign + "}.");
    }
}
