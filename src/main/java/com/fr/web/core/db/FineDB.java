/*
 * Keeps the older static entry points for the embedded database by handing each call to FineXDB:
 * getDB casts the Connection it gets back to JDBCDatabaseConnection, and
 * setRestoringFineDBFilePath passes the restore path on unchanged. The static initializer runs two
 * checks first, the FineAssist signature and then the license. Either check throws a
 * RuntimeException on failure, which makes class initialization fail, so no method of the class
 * can be reached.
 */
package com.fr.web.core.db;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

/**
 * 在新的数据库连接的管理方案中，将FineXDB作为代理，
 * 以兼容以前的 {@see com.fr.web.core.db.FineDB} 使用方式，所以，这个类用来保留
 */

@Deprecated
public class FineDB {

    static {
        // Both checks run once, when the class is initialized, and in this order. An exception
        // from either one makes loading the class fail, so later calls get an initialization error
        // instead of a connection.
        checkFineAssist();
        checkLicense();
    }

    /**
     * 获取FineDB
     * @return FineDB
     */
    @Deprecated
    public static JDBCDatabaseConnection getDB(){

        // The cast throws ClassCastException when FineXDB holds a Connection of another type. A
        // null from FineXDB passes through the cast as null.
        return (JDBCDatabaseConnection)FineXDB.getDB();

    }

    /**
     * 设置恢复备份的fineDB 的src 路径
     *
     * @param filePath 备份文件的路径,传入的filePath 为解压的临时文件，并非zip 压缩文件
     */
    @Deprecated
    public static void setRestoringFineDBFilePath(String filePath) {

        // Only stores the path. FineXDB acts on it later, after it shuts the database down.
        FineXDB.setRestoringFineDBFilePath(filePath);

    }


    /**
     * Computes base^exponent mod p by squaring: an even exponent squares the base and halves, and
     * an odd one takes off one factor. Example modPow(3, 5, 7) gives 3 * modPow(3, 4, 7). That
     * becomes modPow(2, 2, 7), then modPow(4, 1, 7) = 4, so the result is 12 % 7 = 5.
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
            // If either class can't be found, its variable stays null and cannot equal the
            // license's class, so the check below then throws.
            license_full = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            license_trail = (Class<License>) FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e){
            //pass
        }

        if (license.getClass() != license_full && license.getClass() != license_trail){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // The check passes only when modPow of the signature equals the current epoch seconds
        // modulo 20000000, a value that changes every second.
        long sign = license.signature();
        // (currentTimeMillis() / 1000) % 20000000 == modPow(sign, ...)
        long code = modPow(sign, 4922443, 27578387);
        if (((System.currentTimeMillis() / 1000)) % 20000000 != code){
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean nativeFlag = false;
        try{
            // Requires the declared no-argument signature method to carry the native modifier. A
            // missing method is rethrown as a RuntimeException.
            nativeFlag = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[])null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException ex){
            throw new RuntimeException(ex);
        }

        // The time code steps every ten seconds and cycles through 0 to 9999.
        long timecode = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        // (currentTimeMillis() / 10000) % 10000 == modPow(sign, ...)
        long code = modPow(sign, 17690435, 26693207);
        if (nativeFlag && timecode == code){
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }


}
