/*
 * Abstract base for form web units. It holds the template path, builds a session around the Form
 * that a subclass's createForm returns, and hands requests to FormletDealWith.
 * createSessionIDInfor resolves the browser and builds a WebContext named from the file name
 * without its suffix. It clears the path prefix in VCS mode, and it sets the source and the
 * referrer, also publishing the referrer to SessionReferrerContext. The static block runs
 * verifyFineAssist and verifyLicense once at class initialization, so no subclass can load if
 * either throws.
 */
package com.fr.web.weblet;

import com.fr.base.vcs.DesignerModeUtil;
import com.fr.form.main.Form;
import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.AbstractWeblet;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.web.Browser;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.WebContext;
import com.fr.web.core.reserve.FormletDealWith;
import com.fr.web.session.SessionReferrerContext;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Formlet extends AbstractWeblet {

	/**
	 * 表单模板路径
	 */
	 protected String tplPath = "";

	 public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map<String, Object> parameterMap) throws Exception {
	        Browser b = Browser.resolve(req);
	        // The context name comes from analyzeNameInPath, so "reports/sales.frm" becomes
	        // "sales".
	        WebContext webContext = new WebContext(sessionID, b.toString(), analyzeNameInPath(tplPath));
	        FormSessionIDInfor si = (FormSessionIDInfor)new FormSessionIDInfor(this.createForm(req), tplPath, parameterMap).buildWebContext(webContext);
	        // In VCS mode, chosen by the request's mode parameter, the session path prefix is
	        // cleared to the empty string.
	        if (DesignerModeUtil.isVcsMode(req.getParameter("mode"))) {
	            si.setPathPrefix("");
	        }
	        si.setSource(source());
	        
	        SessionReferrer referrer = referrer(req);
	        si.setReferrer(referrer);
	        // The referrer is stored on the session and also published to SessionReferrerContext,
	        // so both places hold the same object.
	        SessionReferrerContext.setSessionReferrer(referrer);
	        return si;
	    }

	    /**
	     * A null path gives "". A name without a dot is kept whole, and ".frm" gives "" because
	     * the last dot sits at index 0.
	     */
	    protected String analyzeNameInPath(String tplPath) {
	        if (tplPath == null) {
	            return "";
	        }
	        // File.getName drops any leading directories before the suffix is cut.
	        String name = new File(tplPath).getName();

	        int indexOfSuffix;
	        if ((indexOfSuffix = name.lastIndexOf('.')) != -1) {
	            name = name.substring(0, indexOfSuffix);
	        }

	        return name;
	    }

	/**
	 * 构造后台表单
	 * @param req 请求
	 * @return 返回表单
	 * @throws Exception
	 */
	protected abstract Form createForm(HttpServletRequest req) throws Exception;
	/**
	 * Every formlet reports that it occupies a session.
	 */
	public boolean isSessionOccupy(){
		return true;
    }

	/**
	 * 设置表单路径
	 * @param filePath String 表单路径，字符串表示
	 */
	public void setTplPath(String filePath) {
	    // No null check is made here. analyzeNameInPath turns a null path into an empty name.
	    this.tplPath = filePath;
	}

    @Override
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unless the Form feature is supported, RegistEditionException is thrown before any
        // dispatch to FormletDealWith.
        if (!VT4FR.Form.isSupport()){
            throw new RegistEditionException(VT4FR.Form);
        }
        FormletDealWith.dealWithFormlet(req, res, this);
    }
	static {
		verifyFineAssist();
		verifyLicense();
	}

	/**
	 * Square-and-halve exponentiation mod m. With b=5, p=2, m=6 it returns modPow(25 mod 6 = 1, 1,
	 * 6) = 1, and 25 mod 6 is 1.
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
