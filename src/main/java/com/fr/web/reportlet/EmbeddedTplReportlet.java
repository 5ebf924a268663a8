/*
 * Serves a report template read from a classpath resource. It pairs a fixed or request-derived
 * Actor, inherited from FixedPolicyReportlet, with a stored parameter map. That map is merged into
 * every session-creation call before the parent builds the session. createReport opens the
 * resource relative to this class, parses it into a WorkBook, and always closes the stream. The
 * superclass's static checks run before this class's own.
 */
package com.fr.web.reportlet;

import com.fr.general.IOUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;
import com.fr.web.session.SessionLocalManager;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 内嵌到某个路径下的模板, 给web展现用的事务类基类.
 *
 */
public class EmbeddedTplReportlet extends FixedPolicyReportlet {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    private String tplPath;
    private Map<String, Object> parameterMap;

    /**
     * 最简单的构造函数, 只需要提供模板路径和 Policy
     * @param tplPath 模板路径
     * @param actor Policy
     */
    public EmbeddedTplReportlet(String tplPath, Actor actor) {
        // Starts with a fresh empty HashMap, so callers that omit parameters still get a non-null,
        // mutable map.
        this(tplPath, actor, new HashMap<String, Object>());
    }

    /**
     * 提供模板路径, Policy 和 参数 Map 的构造函数
     * @param tplPath 模板路径
     * @param actor Policy
     * @param parameterMap 参数 Map
     */
    public EmbeddedTplReportlet(String tplPath, Actor actor, Map<String, Object> parameterMap) {
        super(actor);
        // Goes through the setters, so a subclass overriding them sees the initial values.
        this.setTplPath(tplPath);
        this.setParameterMap(parameterMap);
    }

    /**
     * Copies the stored parameters into the caller's map, overwriting entries with the same key
     * and modifying that map. The parent then receives the merged map. Example: caller {a=1, b=2}
     * merged with stored {b=9} gives {a=1, b=9}.
     */
    @Override
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String ref, Map<String, Object> parameterMap) throws WebletException {
        parameterMap.putAll(this.getParameterMap());
        return super.createSessionIDInfor(req, ref, parameterMap);
    }

    @Override
    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        try {
            // The resource is looked up relative to EmbeddedTplReportlet.class, not the runtime
            // subclass.
            InputStream in = IOUtils.getResourceAsStream(tplPath, EmbeddedTplReportlet.class);
            WorkBook templateWorkBook;
            // Parse failures are packaged by SessionLocalManager. The finally block closes the
            // stream whether or not parsing succeeds.
            try{
                templateWorkBook = new WorkBook();
                templateWorkBook.readStream(in);
            }catch (Exception e) {
                throw SessionLocalManager.createLogPackedException(e);
            } finally {
                in.close();
            }
            return templateWorkBook;
        } catch (Exception e) {
            // Every exception, including the packaged one from the inner catch, is rewrapped into
            // a WebletException carrying its message.
            throw new WebletException(e.getMessage(), e);
        }
    }

    @Override
    public void setTplPath(String tplPath) {
        this.tplPath = tplPath;
    }

    @Override
    public void setParameterMap(Map parameterMap) {
        // Stores the given map by reference. Later changes by the caller are visible to
        // createSessionIDInfor.
        this.parameterMap = parameterMap;
    }

    public Map<String, Object> getParameterMap() {
        return parameterMap;
    }

    /**
     * Recursive modular power: an even exponent squares the base and halves, an odd one multiplies
     * one base factor back in. For example, modPow(2, 5, 9) gives 2·modPow(2, 4, 9) = 2·7 = 14 mod
     * 9 = 5, matching 32 mod 9.
     */
    private static long modPow(long base, long exp, long modulus) {
        base %= modulus;
        if (exp == 0) return 1;
        if (exp == 1) return base;
        if (exp % 2 == 0) {
            return (modPow((base * base) % modulus, exp / 2, modulus)) % modulus;
        } else if (exp % 2 == 1) {
            return (base * modPow(base, exp - 1, modulus)) % modulus;
        } else {
            return 0;
        }
    }

    /**
     * The license class must be one of two classes resolved through FineAssist's loader. The
     * signature's modular power must equal the current epoch second reduced modulo 20000000.
     * Either mismatch throws.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        try {
            ClassLoader classLoader = FineAssist.class.getClassLoader();
            fineClass = classLoader.loadClass("com.fr.license.entity.FineLicense");
            trailClass = classLoader.loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long num = 27578387;
        int pub = 4922443;
        long code = (modPow(sign, pub, num));
        long raw = System.currentTimeMillis() / (1000L);
        raw = raw % 20000000;
        if (raw != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Requires FineAssist.signature to be declared native. Its modular power must equal the
     * current ten-second count modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long raw = System.currentTimeMillis() / (10000L);
        raw = raw % 10000L;
        long sign = FineAssist.signature();
        long num = 26693207;
        long pub = 17690435;
        long code = (modPow(sign, pub, num));
        if (!isNative || raw != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
