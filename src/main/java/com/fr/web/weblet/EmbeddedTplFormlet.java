/*
 * Builds a Form by reading the template resource named by tplPath, and takes its parameter
 * handling from ParameterFormlet. The static block runs verifyFineAssist24 and then
 * verifyLicense28 once, when the class is initialized, before any instance can exist. Either one
 * throws RuntimeException on failure, which makes the class unusable. The private modPow and the
 * two checks repeat the logic in ClassFormletCreator.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.general.IOUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.session.SessionLocalManager;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

//直接读某个表单模板的表单
public class EmbeddedTplFormlet extends ParameterFormlet {
	public EmbeddedTplFormlet(String tplPath) {
		super(tplPath);
	}

	/**
	 * The given map becomes this formlet's own parameter map and is merged into each request's
	 * parameters.
	 */
	public EmbeddedTplFormlet(String tplPath, Map parameterMap) {
		super(tplPath, parameterMap);
	}

	/**
	 * Each call reads the resource again into a new Form. Nothing is cached here.
	 */
	protected Form createForm(HttpServletRequest req) throws Exception {
        Form form = new Form();
        try {
            try {
	            InputStream resInput = null;
	            // The resource is resolved by IOUtils relative to EmbeddedTplFormlet.class using
	            // tplPath.
	            resInput = IOUtils.getResourceAsStream(tplPath, EmbeddedTplFormlet.class);
                form.readStream(resInput);
                resInput.close();
            } catch (Exception exp) {
                // A failure while reading is first packed by SessionLocalManager, which records
                // the error for the session.
                throw SessionLocalManager.createLogPackedException(exp);
            }
        } catch (Exception e) {
            // The outer catch rewraps the packed exception in a plain Exception that keeps its
            // message and cause.
            throw new Exception(e.getMessage(), e);
        }

        return form;
    }

	static {
		// The FineAssist check runs before the license check, so a FineAssist failure is the one
		// reported when both would fail.
		verifyFineAssist24();
		verifyLicense28();
	}

	/**
	 * Same square-and-halve exponentiation as in ClassFormletCreator: even p recurses on b*b mod m
	 * with p/2, and odd p multiplies in one b.
	 */
	private static long modPow(long b, long p, long m) {
        b  %= m;
        if (p == 0) return 1;
        if (p == 1) return b;
        if (p % 2 == 0) {
            long x = modPow(b * b % m, p / 2, m);
            x %= m;
            return x;
        }
        if (p % 2 == 1) {
            return b * modPow(b, p - 1, m) % m;
        }
        return 0L;
    }
    /**
     * Accepts only a License whose class is exactly one of the two named classes. It then needs
     * license.signature() passed through modPow to equal the seconds-based time code.
     */
    private static void verifyLicense28() {
        boolean isLegal = false;
        License license = FRCoreContext.getLicense();
        Class<?> fineCls = null,trailCls = null;
        try{
            fineCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch (ClassNotFoundException e){
        }
        if (license.getClass() == fineCls || license.getClass() == trailCls){
            isLegal = true;
        }
        if (!isLegal){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long expectCode = modPow(signature, (long)4922443, (long)27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != expectCode){
            throw new RuntimeException("Illegal license class signature:{code=" + expectCode + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires signature to be declared native, and FineAssist.signature() passed through modPow
     * to equal the ten-second time code.
     */
    private static void verifyFineAssist24() {
        boolean isLegal = false;
        try {
            // FineAssist.signature() must be a native method
            Method getSign = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = getSign.getModifiers();
            isLegal = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e){
            throw new RuntimeException(e);
        }

        long code = System.currentTimeMillis() / 10000 % 10000;
        long sgin =FineAssist.signature();
        long expectCode = modPow(sgin, (long)17690435, (long)26693207);
        if(!isLegal || code != expectCode){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + expectCode + ",sign=" + sgin + "}.");
        }
    }
}
