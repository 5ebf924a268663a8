/*
 * Turns objects into URLs or inline image data for rendering without a live request.
 * checkoutObject tests cases in a fixed order. A null object with style "image" gives a
 * placeholder gif resource, and a JSONObject gives a widget URL carrying its encoded JSON.
 * Anything else is routed by the CheckOut value of its style to a formlet, reportlet, widget or
 * image form. A ServletURLTransformer registered with ExtraClassManager, when present, replaces
 * the URL prefix in each branch. The class reports Device.PC and runs the FineAssist and License
 * checks when it loads.
 */
package com.fr.web.request;

import com.fr.base.Base64;
import com.fr.base.ImageProvider;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.plugin.ExtraClassManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.CheckOut;
import com.fr.stable.CodeUtils;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.web.Device;

import java.awt.Image;
import java.lang.reflect.Method;

public class ImageEmptyRepository extends EmptyRepository {

    @Override
    public String checkoutObject(Object obj, String outputStyle) {

        // contextPath stays fixed as the transformer's input, while prefix may be replaced per
        // branch.
        String contextPath = getServletURL();
        String prefix = getServletURL();

        // Looked up on every call; when it is null, the inherited servlet URL stays as the prefix.
        ServletURLTransformer transfromer = (ServletURLTransformer) ExtraClassManager.getInstance().getSingle("ServletURLTransformer");

        // Tested before the CheckOut lookup, so a null object with the style "image" never reaches
        // the switch.
        if (obj == null && ComparatorUtils.equals("image", outputStyle)) {
            if (transfromer != null) {
                prefix = transfromer.prefixForImage(contextPath, outputStyle);
            }
            return (prefix + "?op=resource&resource=" + "/com/fr/web/images/s.gif");
        }

        if (obj instanceof JSONObject) {
            if (transfromer != null) {
                prefix = transfromer.prefixForWrite(contextPath, obj, outputStyle);
            }
            JSONObject jo = (JSONObject) obj;
            // A null style leaves out the ftype parameter; the JSON text is URI-encoded so it
            // stays a single query value.
            return (prefix + "?op=widget" + (outputStyle == null ? "" : "&ftype=" + outputStyle)
                    + "&location=" + CodeUtils.encodeURIComponent(jo.toString()));
        }

        CheckOut co = CheckOut.getByValue(outputStyle);


        if (transfromer != null) {
            prefix = transfromer.prefixForResource(contextPath, co);
        }

        switch (co) {

            case CHECKOUTFORMLET:
                // The name is CJK-encoded and then URI-encoded; the cast throws ClassCastException
                // if obj is not a String.
                return (prefix + "?formlet=" + CodeUtils.encodeURIComponent(CodeUtils.cjkEncode((String) obj)));

            case CHECKOUTREPORTLET:
                return (prefix + "?reportlet=" + CodeUtils.encodeURIComponent(CodeUtils.cjkEncode((String) obj)));

            case CHECKOUTWIDGET:
                // The widget name is appended as obj's string form, with no encoding step.
                return (prefix + "?op=widget&widgetname=" + obj);

            case CHECKOUTIMAGE:
                // Images are inlined as data URIs instead of being linked through the prefix.
                return checkOutImage(obj, prefix);
            default:
                break;

        }

        // Reached by any CheckOut value that has no case above.
        return "";

    }


    /**
     * Encodes an AWT Image directly, or an ImageProvider through Base64.encodeAndCache, both as
     * PNG; any other type gives an empty string.
     */
    private String checkOutImage(Object obj, String prefix) {
        if (obj instanceof Image) {
            Image image = (Image) obj;
            return "data:image/png;base64," + Base64.encode(image, "png");
        } else if (obj instanceof ImageProvider) {
            return "data:image/png;base64," + Base64.encodeAndCache((ImageProvider) obj, "png");
        }
        return "";
    }

    @Override
    public Device getDevice() {
        // Overrides the parent's Device.unknown.
        return Device.PC;
    }


    /**
     * Recursive x^y mod n; for example, modPow(2, 4, 5) squares to modPow(4, 2, 5), then to
     * modPow(16 % 5 = 1, 1, 5) = 1, which matches 16 mod 5.
     */
    private static long modPow(long x, long y, long n) {
        long result = x % n;
        long res;
        if (y == 0) {
            return 1;
        } else if (y == 1) {
            return result;
        } else if (y % 2 == 0) {
            // 取模后再取模, 提高效率
            res = (modPow(result * result % n , (y / 2), n) % n);
        } else if (y % 2 == 1) {
            res = (result * (modPow(result, (y - 1), n)) % n);
        } else {
            res = 0;
        }
        return res;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClazz = null, trailClazz = null;
        try {
            fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch(ClassNotFoundException e) {
            //do nothing
        }
        // Both class checks fail when neither license class loaded, since the references stay
        // null.
        if (license.getClass() != fineClazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();

        // Compared against the current epoch second modulo 20000000; any difference throws.
        long code = modPow(signature, 4922443L, 27578387L);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean sign;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = method.getModifiers();
            // signature 必须是 native 方法
            sign = (0x100 & modifiers) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second epoch units reduced modulo 10000, which the computed code must equal.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long hash = FineAssist.signature();
        long code = modPow(hash, 17690435L, 26693207L);
        if (!sign || currentTime != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + hash + "}.");
        }
    }

    static {
        // Runs once at class initialization; FineAssist is verified before the license.
        verifyFineAssist();
        verifyLicense();
    }
}
