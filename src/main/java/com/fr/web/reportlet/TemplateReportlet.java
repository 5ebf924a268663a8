/*
 * Serves a report from a template path and refuses once the licensed reportlet count is exceeded.
 * Class initialisation runs the two verification checks, then the field initialiser sets
 * isReportletsOverflow to false, then refresh computes the flag and registers a listener that
 * recomputes it when the license changes. createReport reads that shared flag and gets the cache
 * entry for bookPath. It then wraps the entry in a WorkBookTemplateDelegate, marked as clustered
 * when certain request parameters are present.
 */
package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.base.extension.FileExtension;
import com.fr.base.vcs.DesignerModeUtil;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.ListenerAdaptor;
import com.fr.general.Inter;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.regist.LicenseEvent;
import com.fr.web.WebletException;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Reportlet.
 */
public class TemplateReportlet extends Reportlet {
    static {
        // This block sits above the other static block, so the checks run before any file listing
        // or listener registration.
        verifyFineAssistSignature();
        verifyLicense();
    }

    // Whether the number of reportlets exceeds the licensed limit
    private static boolean isReportletsOverflow = false;

    /**
     * Sets the flag true when the license's maxReportletLevel is smaller than the number of CPT
     * files listed under reportlets; e.g. a limit of 50 with 51 files blocks every request. On any
     * exception the error is logged and the flag keeps its previous value.
     */
    private static void refresh() {
        try {
            License license = FRCoreContext.getLicense();
            isReportletsOverflow = (license.maxReportletLevel() < (FRContext.getFileNodes().list("reportlets", new FileExtension[]{FileExtension.CPT}, true).length));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    static {
        // This block must follow the field declaration. If it came first, the = false initialiser
        // would run afterwards and reset the computed flag.
        refresh();
        // The listener keeps the flag current after a license change; without it, the value
        // computed at class load would stay in force.
        EventDispatcher.listen(LicenseEvent.CHANGED, new ListenerAdaptor() {
            protected void on(Event event) {
                refresh();
            }
        });
    }


    /**
     * Template path used as the cache lookup key; setTplPath can change it.
     */
    private String bookPath;

    /**
     * Builder
     *
     * @param templatePath The report template path
     */
    public TemplateReportlet(String templatePath) {
        this.bookPath = templatePath;
    }

    /**
     * Create a report
     *
     * @return the template workbook
     */
    public TemplateWorkBook createReport(ReportletRequest reportRequest) throws WebletException {
        // Checked before any cache access, so an over-limit deployment never loads the entry.
        if (isReportletsOverflow) {
            throw new WebletException(Inter.getLocText("Fine-Engine_Report_EX_Reportlets_Count_Overflow"));
        }

        ReportEntry entry = ReportCacheManager.getInstance().getReportEntry(bookPath);

        boolean isCluster = false;
        // A null request leaves isCluster false and does not touch the entry's path prefix.
        if (reportRequest != null) {
            // Either parameter counts as present with any value, even an empty one; only a null
            // return counts as absent.
            isCluster = reportRequest.getParameter("__cluster_rd_share") != null;
            if (!isCluster) {
                isCluster = (reportRequest.getParameter("__cache__") != null);
            }
            // Has to run before the delegate is constructed, because the delegate receives this
            // same entry object.
            if (DesignerModeUtil.isVcsMode(reportRequest.getParameter("mode"))) {
                entry.setPathPrefix("");
            }
        }
        return new WorkBookTemplateDelegate(entry, isCluster);
    }


    /**
     * Set Template Report Path
     *
     * @param templatePath The template report path
     */
    public void setTplPath(String templatePath) {
        this.bookPath = templatePath;
    }

    /**
     * Set Parameter Map
     *
     * @param parameterMap
     */
    public void setParameterMap(Map parameterMap) {
        // 空实现
    }

    /**
     * Get the report template path
     *
     * @return String
     */
    public String getTplPath() {
        return bookPath;
    }

    /**
     * Each call recurses at most twice per bit of i. The exponents used here have about 25 bits,
     * so the recursion stays a few dozen levels deep.
     */
    private static long modPow(long a, long i, long b) {
        long m = a % b;
        if (i == 0) {
            return 1;
        } else if (i == 1) {
            return m;
        } else if (i % 2 == 0) {
            return modPow((m * m) % b, i / 2, b) % b;
        } else if (i % 2 == 1) {
            return (m * modPow(m, i - 1, b)) % b;
        }

        return 0L;
    }

    /**
     * Both conditions must hold: the license object's class is exactly FineLicense or
     * TrailLicense, and its transformed signature equals the current second modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClz = null, trailLicenseClz = null;
        try {
            fineLicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {

        }
        if (license.getClass() != fineLicenseClz && license.getClass() != trailLicenseClz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssistSignature() {
        boolean isNative = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // With currentTimeMillis at 123456789, flag is 2345, and the computed code must equal that
        // slot value for loading to continue.
        long flag = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);

        if (!isNative || flag != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
