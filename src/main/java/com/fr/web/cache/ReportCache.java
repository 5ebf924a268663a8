/*
 * Holds one report request's entry and parameters, runs the template into a result workbook on
 * first use, and keeps that result only through a weak reference so memory pressure can drop it.
 * Loading the class runs the assist check and then the license check; if either throws, class
 * initialization fails and no instance can be made. Each instance takes an id from
 * ReportCacheIdGenerator, which adds the prefix set on the ReportCacheManager singleton.
 */
package com.fr.web.cache;

import com.fr.jvm.assist.FineAssist;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ActorFactory;
import com.fr.web.core.MatchMapContainer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * 缓存报表配置信息。
 */
public class ReportCache extends MatchMapContainer implements Serializable {
    static {
        verifyFineAssist();
        verifyLicense();
    }



    private String id;
    private ReportEntry reportEntry;
    /**
     * Transient, so a deserialized cache starts without a reference and runs the template again on
     * first access.
     */
    private transient WeakReference<ResultWorkBook> reference;
    /**
     * Stays -1 until the first run in getResultWorkBook, then holds the epoch milliseconds of the
     * latest run.
     */
    private long createTime = -1;

    public ReportCache() {
    }

    public ReportCache(ReportEntry reportEntry, Map<String, Object> paraMap) {
        super(paraMap);
        this.reportEntry = reportEntry;
        this.id = ReportCacheIdGenerator.getId();
    }

    public long createTime() {
        return createTime;
    }

    public ResultWorkBook getResultWorkBook(TemplateWorkBook templateWorkBook) {
        synchronized (this) {
            ResultWorkBook rb = null;
            // Runs the template again if nothing was cached yet or the garbage collector has
            // cleared the reference; assigning rb inside the test keeps a strong local copy, so
            // the result cannot vanish between the check and the return.
            if (reference == null || (rb = reference.get()) == null) {
                // The instance lock is held while the template runs, so concurrent callers wait
                // and then share one result instead of each running it.
                rb = templateWorkBook.execute(paraMap, ActorFactory.getActor("page"));
                reference = new WeakReference<ResultWorkBook>(rb);
                createTime = System.currentTimeMillis();
                return rb;
            } else {
                return rb;
            }
        }
    }

    public String getId(){
        return id;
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
        // If either class fails to load, its variable stays null, so no license passes this test
        // and the check throws.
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

    /**
     * verify the FineAssist.
     */
    private static void verifyFineAssist(){
        boolean isLandsign = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature",(Class[]) null);
            isLandsign = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long day = (System.currentTimeMillis()/10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign,17690435,26693207);
          if(!isLandsign || day != code){
            throw new RuntimeException("Error to load fine assist, error message:{code="+code+",sign="+sign+"}.");
        }
    }

    /**
     * Raises a to the power b modulo m by recursive squaring, e.g. modPow(3, 4, 5) becomes
     * modPow(4, 2, 5), then modPow(1, 1, 5), giving 1, which is 81 mod 5.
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

}
