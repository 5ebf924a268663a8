/*
 * Paints a CSS-style background (a colour, or an image scaled by background-size) into a
 * Graphics2D rectangle, decides whether a span counts as inside a clip range, and outlines blocks
 * with a border style. parseAndDrawBackground reads the style map and calls parseBackgroundSize to
 * scale an image before painting it into the bound. The static initializer runs verifyFineAssist
 * and then verifyLicense when the class is initialised. If either of them throws, initialisation
 * fails and no method of the class can be used.
 */
package com.fr.report.core.utils;

import com.fr.base.background.ColorBackground;
import com.fr.base.background.ImageBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.CommonUtils;
import com.fr.third.v2.lowagie.text.html.CSSUtils;
import com.fr.third.v2.lowagie.text.html.Markup;
import com.fr.third.v2.lowagie.text.pdf.BorderStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Modifier;
import java.util.Map;

public class PdfUtils {
    private static final int ONE_HUNDRED_PERCENT = 100;
    private static final String PX_SUFFIX = "px";
    private static final String PERCENT_SUFFIX = "%";
    private static final String BACKGROUND_COVER = "cover";
    private static final String BACKGROUND_CONTAIN = "contain";

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * A background-color entry wins over background-image. With neither key present, nothing is
     * painted. If reading or scaling the image throws, the error is logged and nothing is painted
     * either. width and height are only passed on to parseBackgroundSize.
     */
    public static void parseAndDrawBackground(Graphics2D g2d, Rectangle2D.Float bound, Map<String, String> resMap, int width, int height) {
        Background background = null;
        if (resMap.keySet().contains("background-color")) {
            background = ColorBackground.getInstance(Markup.decodeColor(resMap.get("background-color")));
        } else if (resMap.keySet().contains("background-image")) {
            try {
                Image image = IOUtils.readImage(CSSUtils.extractUrl(resMap.get("background-image")));
                if (resMap.keySet().contains("background-size")) {
                    BackgroundSize backgroundSize = parseBackgroundSize(resMap.get("background-size"), bound, image.getWidth(null),
                            image.getHeight(null), width, height);
                    image = image.getScaledInstance(backgroundSize.getWidth(), backgroundSize.getHeight(), Image.SCALE_SMOOTH);
                }
                background = new ImageBackground(image);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        if (background != null) {
            background.paint(g2d, bound);
        }
    }

    /**
     * cover scales by the larger bound/image ratio so the image fills the bound, and contain
     * scales by the smaller one so the image fits inside it. Any other value is read as one or two
     * space-separated lengths. Example: a 200x100 bound and a 100x100 image give ratios 2 and 1,
     * so cover yields 200x200 and contain yields 100x100.
     */
    public static BackgroundSize parseBackgroundSize(String backgroundSize, Rectangle2D.Float bound, int iW, int iH, int width, int height) {
        int w = 0;
        int h = 0;
        BackgroundSize bs = new BackgroundSize();
        // This is float division because bound.width is a float, so an image side of 0 gives an
        // infinite ratio rather than an exception.
        float ratioW = bound.width / iW;
        float ratioH = bound.height / iH;
        if (ComparatorUtils.equals(BACKGROUND_COVER, backgroundSize)) {
            double max = Math.max(ratioW, ratioH);
            w = (int) (iW * max);
            h = (int) (iH * max);
        } else if (ComparatorUtils.equals(BACKGROUND_CONTAIN, backgroundSize)) {
            double min = Math.min(ratioW, ratioH);
            w = (int) (iW * min);
            h = (int) (iH * min);
        } else {
            String[] split = backgroundSize.split(" ");
            if (split.length > 0) {
                // The first token sets the width; WebUnit receives the bound width, the width and
                // height arguments, and the image width as references.
                w = (int) WebUnit.parse(split[0]).toFloatValue(bound.width, width, height, iW);
            }
            if (split.length > 1) {
                // A second token sets the height on its own, against the bound height. Otherwise,
                // for example, w=50 on a 100x200 image gives h=50*200/100=100.
                h = (int) WebUnit.parse(split[1]).toFloatValue(bound.height, width, height, iH);
            } else {
                // With only one value, the height follows from the width so that the image keeps
                // its aspect ratio.
                h = (int) ((float) w * iH / iW);
            }
        }
        bs.setWidth(w);
        bs.setHeight(h);
        return bs;
    }

    /**
     * 此接口用于判断对象的起始坐标(start)和结束坐标(end)与裁剪区域的裁剪起始点、结束点的位置关系, 可用于判断对象是否要在裁剪区域内进行绘制和重绘
     * <p>
     * 当对象的结束坐标(end)小于裁剪区域结束点时, 该对象只要超过起始点(clipStart)对象长度的一半就会被认为没超出裁剪区域, 否则认为超出
     * 当对象的结束坐标(end)大于裁剪区域结束点时, 该对象只要未超过结束点(clipEnd)对象长度的一半就会被认为没超出裁剪区域, 否则认为超出
     *
     * @param start 对象的理论起点
     * @param end 对象的理论终点
     * @param clipStart 裁剪区域的起点
     * @param clipEnd 裁剪区域的终点
     * @return 该对象是否在裁剪区域内
     */
    public static boolean inClipArea(float start, float end, double clipStart, double clipEnd) {
        // size 对象的长度
        double size = (double) end - start;
        // 预计终点在剪切区域之内
        if (end <= clipEnd) {
            // 预计起点在剪切区域之内或者预计终点超过剪切区域起点的部分不少于对象长度的一半
            if (start >= clipStart || (end - clipStart) >= size * 0.5d) {
                // 该对象在裁剪区域内
                return true;
            } else {
                // Example with clip 4..20: the span 0..10 reaches 6 past clipStart, which is at
                // least half of 10, so it is inside. With clip 6..20 only 4 remains, so it is
                // outside.
                return false;
            }
        } else {
            // 预计起点在剪切区域之外或者在剪切区域内的部分不足对象长度的一半
            if (start > clipEnd || (clipEnd - start) < size * 0.5d) {
                // Example with clipEnd 20: the span 15..25 has clipEnd-start=5, which is not below
                // half of 10, so it counts as inside. The span 16..26 has only 4 and falls
                // outside.
                return false;
            }
            return true;
        }
    }

    /**
     * A border width of exactly 0.0 draws nothing. Only the previous colour is restored
     * afterwards; the stroke set here stays on the Graphics2D.
     */
    public static void drawBlockBorder(Graphics2D graphics2D, int x, int y, int width, int height, BorderStyle borderStyle) {
        if (CommonUtils.equals(borderStyle.getBorderWidth(), 0.0)) {
            return;
        }
        Color color = graphics2D.getColor();
        graphics2D.setColor(borderStyle.getBorderColor());
        graphics2D.setStroke(new BasicStroke(borderStyle.getBorderWidth()));
        graphics2D.drawRect(x, y, width, height);
        graphics2D.setColor(color);
    }

    /**
     * Computes base^exponent mod modulus by recursive squaring: an even exponent squares the base
     * and halves the exponent, and an odd one peels off one factor. Example: modPow(3, 5, 7) =
     * 3*modPow(3, 4, 7)%7 = 3*4%7 = 5, which matches 243 mod 7. A negative exponent ends in the
     * final return 0.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long baseMod = base % modulus;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return baseMod;
        } else if (exponent % 2 == 0) {
            long half = modPow(baseMod * baseMod % modulus, exponent / 2, modulus);
            return half % modulus;
        } else if (exponent % 2 == 1) {
            return baseMod * modPow(baseMod, exponent - 1, modulus) % modulus;
        }
        return 0;
    }

    /**
     * Rejects the current license unless its class is exactly one of two classes loaded through
     * FineAssist's class loader. If neither class loads, both stay null and any license is
     * rejected. The license signature, put through modPow with fixed constants, must then equal
     * the current epoch second modulo 20000000, so the outcome depends on when the check runs.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fs = null, ts = null;
        try {
            fs = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            ts = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fs && license.getClass() != ts) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // Verify signature
        long sign = license.signature();
        long signMod = modPow(sign, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000 != signMod) {
            throw new RuntimeException("Illegal license class signature:{code=" + signMod + ",signature=" + sign + "}.");
        }
    }

    /**
     * First requires FineAssist.signature to be declared native. Its value, put through modPow
     * with its own constants, must then equal the current time in ten-second steps modulo 10000.
     * Failing either condition throws.
     */
    private static void verifyFineAssist() {
        boolean access;
        try {
            access = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Clear the precision of sign
        long senderSign = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long signMod = modPow(sign, 17690435L, 26693207L);
        if (!access || senderSign != signMod) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + signMod + ",sign=" + sign + "}.");
        }
    }

    /**
     * Mutable width and height pair, holding whole numbers truncated by parseBackgroundSize, which
     * parseAndDrawBackground passes to Image.getScaledInstance.
     */
    public static class BackgroundSize {
        private int width;
        private int height;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public BackgroundSize() {
        }

        public BackgroundSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
