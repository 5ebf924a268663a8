/*
 * Chooses the formlet type for a request or an embedded reference. Request paths under the viewlet
 * or formlet markers become a TemplateFormlet, or an old-style formlet from OldWeblet when
 * oldWebletOrServletCheck accepts the request. Embedded paths with the FRM extension become an
 * EmbeddedTplFormlet, with the config used as its parameter map. The shared KEY instance is
 * created by getInstance only after verifyFineAssist and verifyLicense pass, and each throws
 * RuntimeException on failure.
 */
package com.fr.web.weblet;

import com.fr.base.extension.FileExtension;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.AbstractWebletCreator;
import com.fr.stable.web.PathMarkerImpl;
import com.fr.stable.web.TemplatePathMarker;
import com.fr.stable.web.TemplatePathNode;
import com.fr.stable.web.Weblet;
import com.fr.web.reportlet.OldWeblet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormletCreator extends AbstractWebletCreator{

	private FormletCreator(){
	}

	public TemplatePathMarker[] queryPathMarker(){
		return new TemplatePathMarker[]{
				PathMarkerImpl.VIEWLET, PathMarkerImpl.FORMLET
		};
	}

	/**
	 * Both matchExtension in createEmbeddedWeblet and callers of suffix() depend on this
	 * extension.
	 */
	public FileExtension suffix() {
        return FileExtension.FRM;
    }

	public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) {
		TemplatePathNode path = queryPath(req);
		String fpath = path.getPath();
		// The old-style check sees the whole path node, but only its path string reaches the
		// formlet that is built.
		if (oldWebletOrServletCheck(req, path)){
			return OldWeblet.asOldFormlet(fpath);
		}
		// Every other request becomes a TemplateFormlet for the same path. This method never
		// returns null.
		return new TemplateFormlet(fpath);
	}

	@Override
	public Weblet createEmbeddedWeblet(String path, Map<String, Object> config) {
        // A null path, or one without the FRM extension, returns null so that another creator can
        // handle it.
        if (path != null && suffix().matchExtension(path)) {
            return new EmbeddedTplFormlet(path, config);
        }
        return null;
    }

	/**
	 * Assigned during class initialization, so a failed check stops the whole class from loading.
	 */
	public static final FormletCreator KEY = getInstance();

	private static FormletCreator getInstance(){
		verifyFineAssist();
		verifyLicense();
		return new FormletCreator();
	}
	/**
	 * Recursive b^p mod m: even p squares b mod m and halves p, and odd p multiplies one b into
	 * the p-1 result.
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
     * Checks the license class for an exact match, then compares modPow of the signature with the
     * current seconds mod 20000000.
     */
    private static void verifyLicense() {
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
     * Requires signature to be declared native and its modPow result to equal the current time in
     * ten-second units mod 10000.
     */
    private static void verifyFineAssist() {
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
