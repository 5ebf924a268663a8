/*
 * Keeps the older static entry point for the platform configuration database by handing getDB to
 * PlatformXDB and casting its Connection to JDBCDatabaseConnection. The static initializer first
 * checks the FineAssist signature and then the license. Either one throws a RuntimeException on
 * failure, which stops class initialization, so getDB can't be reached.
 */
package com.fr.web.core.db;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

/**
 * 在新的数据库连接的管理方案中，将PlatformXDB作为代理，
 * 以兼容以前的 {@see com.fr.web.core.db.PlatformDB} 使用方式，所以，这个类用来保留
 */
@Deprecated
public class PlatformDB {

    static {
        // Runs once when the class is initialized. A thrown exception makes the class unusable
        // from then on.
        checkFineAssist();
        checkLicense();
    }

    /**
     * 获取平台配置库
     */
    public static JDBCDatabaseConnection getDB() {

        // The cast throws ClassCastException when PlatformXDB returns another Connection type; a
        // null passes through unchanged.
        return (JDBCDatabaseConnection)PlatformXDB.getDB();

    }

    /**
     * Square-and-multiply modular power. Example modPow(5, 3, 13) is 5 * modPow(5, 2, 13). That is
     * modPow(25 % 13 = 12, 1, 13) = 12, so the result is 60 % 13 = 8.
     */
    private static long modPow(long base, long exponent, long p) {
        base %= p;
        if (exponent == 0){
            return 1;
        } else if (exponent == 1){
            return base;
        } else if (exponent % 2 == 0){
            return modPow(base * base % p, exponent / 2, p) % p;
        } else if (exponent % 2 == 1){
            return base * modPow(base, exponent - 1, p) % p;
        } else {
            return 0;
        }
    }

    /**
     * 校验License
     */
    private static void checkLicense(){
        License license = FRCoreContext.getLicense();
        Class<License> license_full = null;
        Class<License> license_trail = null;
        try{
            // A class the loader can't find leaves its variable null, which then makes the class
            // comparison below fail.
            license_full = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            license_trail = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e){
            //pass
        }

        if (license.getClass() != license_full && license.getClass() != license_trail){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        // (currentTimeMillis() / 1000) % 20000000 == modPow(sign, ...)
        long code = modPow(sign, 4922443, 27578387);
        // The expected value is epoch seconds modulo 20000000, so it changes every second.
        if (((System.currentTimeMillis() / 1000)) % 20000000 != code){
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean nativeFlag = false;
        try{
            // Tests the native bit in the modifiers of the no-argument signature method.
            nativeFlag = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[])null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException ex){
            throw new RuntimeException(ex);
        }

        long timecode = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        // (currentTimeMillis() / 10000) % 10000 == modPow(sign, ...)
        long code = modPow(sign, 17690435, 26693207);
        // Passes only when the method is native and the code equals the current ten-second time
        // code.
        if (nativeFlag && timecode == code){
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }

}
