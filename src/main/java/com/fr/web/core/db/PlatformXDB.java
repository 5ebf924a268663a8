/*
 * Supplies the shared platform resource database connection, looked up lazily and cached in a
 * static field. refreshDB asks the ConfigManager provider for a platform connection. When none is
 * configured it falls back to FineXDB's embedded database, so both classes may then hand out the
 * same Connection. An environment change clears the cache, and the next getDB looks the connection
 * up again. The static initializer first runs the FineAssist and license checks and throws if
 * either fails.
 */
package com.fr.web.core.db;

import com.fr.base.ConfigManager;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralContext;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.EnvChangedListener;

import java.lang.reflect.Modifier;

/**
 * 平台资源信息库
 */
public class PlatformXDB {

    /**
     * 平台资源信息库
     */
    private static Connection db = null;

    static {
        // Either check throws on failure, which aborts initialization before the listener below is
        // added.
        checkFineAssist();
        checkLicense();
        // 切换环境后下次GetDB时重新获取。
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                // Only drops the reference; the connection is not closed here. When it came from
                // FineXDB, that class clears its own reference through its own listener.
                PlatformXDB.db = null;
            }
        });
    }

    /**
     * 平台资源信息库
     *
     * @return Connection
     */
    public static Connection getDB() {
        // Looks the connection up again only while the cache is null: on first use or after an
        // environment change.
        if (db == null) {
            refreshDB();
        }
        return db;
    }


    /**
     * 获取平台资源信息库连接，没有配置时使用FineXDB
     */
    private synchronized static void refreshDB() {
        // Asked again on every refresh, so a platform connection configured after an environment
        // change is picked up.
        db = ConfigManager.getProviderInstance().getPlatformConnection();
        if (db == null){
            // Fallback when no platform connection is configured. This also initializes FineXDB if
            // needed, running its checks and creating the embedded database.
            db = FineXDB.getDB();
        }
    }

    /**
     * Computes base^exponent mod p by squaring. Reducing base below p first keeps base * base
     * under p squared, which fits in a long for the moduli used here.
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
            license_full = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            license_trail = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e){
            //pass
        }

        // Only the two exact license classes pass. If one of them can't be loaded, its variable is
        // null and can't match.
        if (license.getClass() != license_full && license.getClass() != license_trail){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        // (currentTimeMillis() / 1000) % 20000000 == modPow(sign, ...)
        long code = modPow(sign, 4922443, 27578387);
        // Compares against the current epoch seconds modulo 20000000, a value that changes every
        // second.
        if (((System.currentTimeMillis() / 1000)) % 20000000 != code){
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean nativeFlag = false;
        try{
            // The signature method must exist with no parameters and be declared native.
            nativeFlag = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[])null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException ex){
            throw new RuntimeException(ex);
        }

        long timecode = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        // (currentTimeMillis() / 10000) % 10000 == modPow(sign, ...)
        long code = modPow(sign, 17690435, 26693207);
        // Passes only when the method is native and the code equals the time code, which steps
        // every ten seconds through 0 to 9999.
        if (nativeFlag && timecode == code){
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }

}
