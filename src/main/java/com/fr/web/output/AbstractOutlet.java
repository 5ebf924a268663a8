package com.fr.web.output;

import com.fr.base.Painter;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.core.NodeVisitor;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * 抽象的输出接口
 */
public abstract class AbstractOutlet<T> implements Outlet<T> {
    static {
        verifyFineAssist();//验证FineAssist.signature是native方法且签名有效，否则抛出异常
        verifyLicense();//验证许可类及许可签名，否则抛出异常
    }

    /**
     * 输出口
     *
     * @param writeBuffer 输出对象
     * @return 输出结果
     * @throws Exception 异常
     */
    public T out(T writeBuffer) throws Exception {
        // Default does nothing and returns null. Subclasses override the outputs they support.
        return null;
    }

    /**
     * 输出头部信息
     *
     * @param rs ReportSettings
     * @param x  X
     * @param y  Y
     * @param w  width
     * @param h  height
     * @return 输出结果
     * @throws Exception 异常
     */
    public T headerOutput(ReportSettingsProvider rs, int x, int y, int w, int h) throws Exception {
        // Null means no header output. Callers must tolerate a null result.
        return null;
    }

    /**
     * 输出主content信息
     *
     * @param clip 区域
     * @return 输出结果
     * @throws Exception 异常
     */
    public T pageContentOutput(Rectangle2D clip) throws Exception {
        // Null means no page content output by default.
        return null;
    }

    /**
     * 输出footer信息
     *
     * @param rs        ReportSettings
     * @param x         X
     * @param y         Y
     * @param w         width
     * @param h         height
     * @param pageCount 总页数
     * @return 输出结果
     * @throws Exception 异常
     */
    public T footerOutput(ReportSettingsProvider rs, int x, int y, int w, int h, int pageCount) throws Exception {
        // Null means no footer output by default.
        return null;
    }

    /**
     * 输出
     *
     * @param page ClippedPageProvider
     * @param writ Writer
     * @param sf   String
     * @param nv   NodeVisitor
     * @throws Exception 异常
     */
    @Override
    public T clippedPageOutput(ClippedPageProvider page, T writ, String sf, NodeVisitor nv) throws Exception {
        // Null means no clipped-page output by default.
        return null;
    }

    /**
     * 图表输出
     *
     * @param page ClippedPageProvider
     * @param writ Writer
     * @param tp   Painter
     * @param dim  尺寸
     * @param nv   NodeVisitor
     */
    @Override
    public T chartOutput(ClippedPageProvider page, T writ, Painter tp, Dimension dim, NodeVisitor nv) throws Exception {
        // Null means no chart output by default.
        return null;
    }

    //计算 a^b mod mod
    private static long powMod(long a, long b, long mod) {
        // Reducing first keeps a * a below about 7.1e14 for the larger modulus, so nothing
        // overflows a long. The sign of a negative a is kept.
        a = a % mod;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            // Squaring halves the exponent, so depth stays logarithmic in b.
            return (powMod(a * a % mod, b / 2, mod)) % mod;
        }
        if (b % 2 == 1) {
            // Odd exponents drop by one, and the even branch runs next.
            return a * powMod(a, b - 1, mod) % mod;
        }

        // Not reached for b >= 0. A negative b falls through every branch to here, since b % 2 is
        // then 0 or -1.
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
        // Exact class identity is compared, so subclasses of the two license classes are rejected.
        // A failed loadClass leaves null, which matches nothing.
        if (currentLicense.getClass() != FineLicense && currentLicense.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + currentLicense.getClass().getName());
        }
        //校验许可。
        long sign = currentLicense.signature();

        long code = powMod(sign, 4922443L, 27578387L);
        // The code must equal the current epoch second modulo 20000000.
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
        // Modifier.NATIVE is bit 256. A non-native signature method fails the check below.
        if ((mod & 256) != 0) {
            mod = 1;
        } else {
            mod = 0;
        }

        // Ten-second buckets modulo 10000, so the value lies in 0..9999.
        long braze = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = powMod(sign, 17690435L, 26693207L);

        if (mod == 0 || braze != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
