/*
 * Configures the JDBC data-access manager built in StashDataDAO with a single table mapping, taken
 * from StashData, and with a connection taken from the platform database. Class initialization
 * runs the same native-signature and license checks as the other classes here, and fails if either
 * does not match.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.core.process.reportprocess.StashData;

import java.lang.reflect.Modifier;

/**
 * Database JDBC Association.
 */
public class StashDataJDBCProperties implements DatabaseAccessObjectProperties {
    public StashDataJDBCProperties() {
        super();
    }

    /**
     * implement interface DatabaseAccessObjectProperties get Object aim at table's mapper.
     *
     * @return All of the ObjectTableMapper Array
     */
    public ObjectTableMapper[] getAllObjTableMappers() {
        // A new one-element array is built on every call, so no caller can alter another caller's
        // array.
        return new ObjectTableMapper[]{StashData.TABLE_MAPPER};
    }


    /**
     * implement interface DatabaseAccessObjectProperties. get Connection object.
     *
     * @return connection object
     */
    public Connection createDatabaseConnection() {
        // Every call asks PlatformXDB.getDB for the connection; nothing is cached in this class.
        return PlatformXDB.getDB();
    }

    //<--for jvm license--
    private static void verifyLicense() {
        License original = FRCoreContext.getLicense();

        Class<?> fineLicense = null, trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }

        if (original.getClass() != fineLicense && original.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + original.getClass().getName());
        }
        long signature = original.signature();
        long code = modPow(signature, 4922443, 27578387);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Recursive modular power. Both moduli used here are below 2^25, so b * b after reduction
     * stays far inside the long range.
     */
    private static long modPow(long b, long p, long m) {
        long res;
        b = b % m;
        switch ((int) p) {
            case 0:
                return 1;
            case 1:
                return b;
            default:
                if (p % 2 == 0) {
                    res = modPow(b * b % m, p / 2, m) % m;
                } else if (p % 2 == 1) {
                    res = b * modPow(b, p - 1, m) % m;
                } else {
                    res = 0;
                }
                return res;
        }
    }

    static {
        // The native-signature check runs before the license check; an exception from either
        // aborts class initialization.
        verifyAssist();
        verifyLicense();
    }

    /**
     * Succeeds only when FineAssist's signature method is native and its value, put through
     * modPow, equals the current ten-second slot modulo a fixed range.
     */
    private static void verifyAssist() {
        boolean isSignatureNative;
        try {
            isSignatureNative = (FineAssist.class.getDeclaredMethod("signature", null).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long now = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long check = modPow(sign, 17690435, 26693207);
        if (isSignatureNative && now == check) {
            return;
        }

        throw new RuntimeException("Error to load fine assist" + ", "  + "error message:{code=" + check + ",sign=" + sign + "}.");
    }
}
