/*
 * Draws a report page's header or footer into an image the size of the page, and checks the
 * runtime when first loaded. createReportHFBufferedImage makes an ARGB image, fills it with white,
 * and lets the ReportHFProvider paint onto it using page numbers from the ReportPageProvider and
 * the resolution of the Repository. As in the other output helpers, the static block runs
 * verifyFineAssist and then verifyLicense, and a failure in either stops the class from
 * initializing.
 */
package com.fr.web.output.common;

import com.fr.base.GraphHelper;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Modifier;

/**
 * 获取页眉页脚相关数据
 * 
 */
public class ReportHFUtils {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    public static BufferedImage createReportHFBufferedImage(ReportHFProvider hf, Rectangle2D pageBounds, ReportPageProvider ppl, Repository repository) {
        // Page bounds are cut to whole pixels; a width of 595.8 gives a 595-pixel image.
        BufferedImage bi = CoreGraphHelper.createBufferedImage((int) pageBounds.getWidth(), (int) pageBounds.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        // The paint rectangle keeps the fractional size, so it can reach past the image edge by
        // less than one pixel.
        Rectangle2D paperRect = new Rectangle2D.Double(0, 0, pageBounds.getWidth(), pageBounds.getHeight());
        // The white fill gives the otherwise transparent ARGB image an opaque page background
        // before the header or footer is drawn.
        g2.setPaint(Color.WHITE);
        GraphHelper.fill(g2, paperRect);
        // The width argument is the truncated integer width, while the rectangle itself stays
        // fractional.
        hf.paint(g2, paperRect, (int) paperRect.getWidth(), ppl.getCurrentPageNumber(),
                ppl.getTotalPages(), ppl.getFirstPage(), false, repository.getResolution());
        bi.flush();
        // The graphics context is released here, after drawing is complete, and only the image is
        // returned.
        g2.dispose();
        return bi;
    }

    /**
     * Squares the base for even exponents and takes out one factor for odd ones, reducing modulo p
     * at each step.
     */
    private static long modPow(long x, long y, long p) {
        long z = x % p;
        if (y == 0l) {
            return 1;
        } else if (y == 1l) {
            return z;
        } else if (y % 2l == 0l) {
            return modPow(z * z % p, y / 2, p) % p;
        } else if (y % 2l == 1l) {
            return (z * modPow(z, y - 1, p)) % p;
        } else return 0;
    }

    /**
     * Allows only the two license classes loaded by FineAssist's loader, and then requires the
     * modPow of the license signature to equal the current second modulo 20000000.
     */
    private static void verifyLicense() {
        final License license = FRCoreContext.getLicense();
        Class<?> clazz1 = null;
        Class<?> clazz2 = null;
        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != clazz1 && license.getClass() != clazz2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443l, 27578387l);
        long timestamp = System.currentTimeMillis() / 1000 % 20000000l;
        if (timestamp != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Fails if FineAssist.signature is not native, or if its modPow value differs from the current
     * ten-second count modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean nat;
        try {
            nat =  (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timestamp = System.currentTimeMillis() / 10000 % 10000l;
        long sign = FineAssist.signature();
        long  code = modPow(sign, 17690435l, 26693207l);
        if (!nat || timestamp != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

}
