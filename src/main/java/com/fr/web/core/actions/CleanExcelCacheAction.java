/*
 * Deletes the cached upload file and the sheet-data cache stored under one cache key for
 * Excel-based form filling, then replies "success"; command clean_excel_cache. Before first use,
 * its static block runs a native-signature check and a license check, and a failure in either
 * throws and stops the class from initializing.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.SheetDataManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//清excel填报过程中使用到的文件缓存(smart文件)和数据缓存(sheetdata文件)
public class CleanExcelCacheAction implements RequestCMDReceiver {

    static {
        checkFineAssist();
        checkLicense();
    }

    public CleanExcelCacheAction() {
    }

    public String getCMD() {
        return "clean_excel_cache";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String cache_key) throws Exception {
        // Both stores are cleared by the same key, file cache first and then sheet data; the reply
        // is sent only after both removals return, so an exception in either one skips the
        // "success" text.
        SmartFileManager.getInstance().removeFile(cache_key);
        SheetDataManager.getInstance().removeDataByKey(cache_key);
        WebUtils.printAsString(res, "success");
    }

    /**
     * The two-argument form does nothing, so work happens only when the cache-key overload is
     * called.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }


    /**
     * Returns value^exponent mod module; with the modules used below (under 2^25), every
     * intermediate product stays under 2^50 and fits in a long.
     */
    private static long modPow(long value, long exponent, long module) {
        long base = value % module;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else {
            if (exponent % 2 == 0) {
                return modPow((base * base) % module, exponent / 2, module) % module;
            } else if (exponent % 2 == 1) {
                return (base * modPow(base, exponent - 1, module)) % module;
            } else {
                return 0;
            }
        }
    }


    private static void checkLicense() {
        // A null license would fail on getClass below with NullPointerException.
        License license = FRCoreContext.getLicense();
        Class<?> fineClass = null;
        Class<?> trailClass = null;

        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //skip
        }
        if (!(license.getClass() == fineClass || license.getClass() == trailClass)) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        // For a non-negative signature, code is the signature raised to 4922443 modulo 27578387,
        // so it lies in 0..27578386; it must then equal the current epoch seconds modulo 20000000.
        long signature = ((License) license).signature();
        long code = modPow(signature, 4922443L, 27578387L);

        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean hasNativeModifier;
        try {
            Method signature = FineAssist.class.getDeclaredMethod("signature");
            hasNativeModifier = (Modifier.NATIVE & signature.getModifiers()) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long now = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);

        if (hasNativeModifier && now == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
