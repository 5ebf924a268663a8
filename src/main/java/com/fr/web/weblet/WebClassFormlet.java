/*
 * Wraps another Formlet and reuses its template path and session handling, but wraps each form it
 * builds in a WebClassForm tagged with a class path. createForm delegates to the wrapped formlet
 * and wraps only non-null results, while createSessionIDInfor forwards its arguments unchanged.
 * Loading the class runs the same assist-signature and license checks as the cache classes, and a
 * failure in either throws and aborts initialization.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.form.main.WebClassForm;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.SessionProvider;

import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WebClassFormlet extends Formlet  {

    static {
        checkAssistSignature();
        checkLicense();
    }

    /**
     * The wrapped formlet must not be null, because the constructor reads its tplPath straight
     * away.
     */
    private Formlet formlet;
    private String classPath;

    public WebClassFormlet(String classPath, Formlet formlet) {
        this.formlet = formlet;
        this.classPath = classPath;
        // The path is copied once here, so later changes to the wrapped formlet's tplPath are not
        // seen by this instance.
        this.tplPath = formlet.tplPath;
    }

    public void setParameterMap(Map map) {

    }

    protected Form createForm(HttpServletRequest req) throws Exception {
        // All reading and caching of the form happens in the wrapped formlet; this method only
        // adds the class path on top.
        Form form = formlet.createForm(req);
        if (form != null){
            return new WebClassForm(form, classPath);
        } else {
            // A null result is passed through, so callers see the same "no form" outcome as they
            // would from the wrapped formlet.
            return null;
        }
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID,
                                        Map<String, Object> parameterMap) throws Exception {
        // Session information comes entirely from the wrapped formlet; the class path plays no
        // part in it.
        return formlet.createSessionIDInfor(req, sessionID, parameterMap);
    }

    /**
     * 递归计算方幂
     */
    private static long modPow(long x, long y, long k) {
        // Reducing the base first keeps each product below k squared. With k under 30000000 that
        // product stays well inside the long range.
        x = x % k;
        if(y==0){
            return 1;
        }else if(y==1){
            return x;
        }else if(y%2==0){
            return modPow((x*x)%k, y/2, k)%k;
        }else if(y%2==1){
            return (x*(modPow(x, y-1, k)))%k;
        }else{
            return 0;
        }
    }

    /**
     * 校验license.
     */
    private static void checkLicense(){
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Only a license whose runtime class is exactly one of the two loaded classes gets through
        // to the signature comparison.
        if(license.getClass() != fineClass && license.getClass() != trailClass){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387);
            // The check passes only during the one second in which the time value equals the
            // transformed license signature.
            long fbi = (System.currentTimeMillis() / 1000L) % 20000000;
            if(fbi != code){
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }

    /**
     * 校验assist的signature方法.
     */
    private static void checkAssistSignature(){
        boolean modify = false;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            // Set to true only when FineAssist declares signature() as a native method.
            modify = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Seconds are grouped into ten-second steps and reduced modulo 10000, so this value stays
        // the same for ten seconds at a time.
        long code = (System.currentTimeMillis() / 10000L)%10000;
        long signature = FineAssist.signature();
        long sign = modPow(signature, 17690435L, 26693207L);
        if(modify && code == sign ){
            //ok
        } else {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
