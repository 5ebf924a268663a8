/*
 * Keeps one ReportEntry per template key and the id prefix that ReportCacheIdGenerator reads,
 * behind a lazily created singleton. Loading the class first runs the assist check and then the
 * license check; a RuntimeException from either aborts initialization, so getInstance cannot be
 * called. getReportEntry locks the entry map, so all callers asking for the same key get the same
 * entry.
 */
package com.fr.web.cache;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * manger to cache report parameter, executed workbook
 */
public class ReportCacheManager {
    static {
        verifyFineAssist();
        verifyLicense();
    }
    private static ReportCacheManager template_Report_Cache_Manager;
    /**
     * Raw map from template key to ReportEntry, created with an initial capacity of 270 and
     * guarded by locking on the map itself.
     */
    private Map reportCacheEntryMap = new HashMap(270);
    /**
     * Defaults to "cache", so generated ids look like cache_1 until setIdPrefix changes it.
     */
    private String idPrefix = "cache";

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized ReportCacheManager getInstance() {
        if (template_Report_Cache_Manager == null) {
            template_Report_Cache_Manager = new ReportCacheManager();
        }
        return template_Report_Cache_Manager;
    }


    public ReportEntry getReportEntry(String tpl) {
        synchronized (reportCacheEntryMap) {
            ReportEntry reportEntry = (ReportEntry) reportCacheEntryMap.get(tpl);
            // Checking and inserting under one lock keeps two threads from creating separate
            // entries for the same key.
            if (reportEntry == null) {
                reportEntry = new ReportEntry(tpl);
                reportCacheEntryMap.put(tpl, reportEntry);
            }
            return reportEntry;
        }
    }

    public void setIdPrefix(String idPrefix) {
        this.idPrefix = idPrefix;
    }

    public String getIdPrefix() {
        return this.idPrefix;
    }


    /**
     * verify the FineAssist.
     */
    private static void verifyFineAssist(){
        boolean isLandsign = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature",(Class[]) null);
            // Passes only when signature is declared native; a missing method is rethrown wrapped
            // in a RuntimeException.
            isLandsign = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long day = (System.currentTimeMillis()/10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign,17690435,26693207);
          // Both must hold: the native declaration, and a code equal to the current ten-second
          // value.
          if(!isLandsign || day != code){
            throw new RuntimeException("Error to load fine assist, error message:{code="+code+",sign="+sign+"}.");
        }
    }

    /**
     * For odd b it takes off one factor, so modPow(2, 3, 5) is 2 * modPow(2, 2, 5) % 5 = 2 * 4 % 5
     * = 3.
     */
    private static long modPow(long a,long b,long m){
        long a1 = a % m;
        if(b == 0){
            return 1;
        } else if(b == 1){
            return a1;
        } else if(b % 2 == 0){
            return modPow(a1 * a1 % m,b / 2,m) % m;
        } else if(b % 2 == 1){
            return a1 * modPow(a1,b - 1,m) % m;
        } else{
            return 0;
        }
    }


    /**
     * verify the license.
     */
    private static void verifyLicense(){
        License license = FRCoreContext.getLicense();
        Class fineEproritClass = null;
        Class trailLicenseClass = null;
        try {
            fineEproritClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        if(license.getClass() != fineEproritClass && license.getClass() != trailLicenseClass){
            throw new RuntimeException("Illegal license class "+license.getClass().getName());
        } else{
            long signature = license.signature();
            long code = modPow(signature,4922443, 27578387);
            if((System.currentTimeMillis()/1000) % 20000000  != code){
                throw new RuntimeException("Illegal license class signature:{code="+code+",signature="+signature+"}.");
            }
        }
    }
}
