/*
 * Forwards a template request to an older view path instead of rendering it here. Each factory
 * fixes the dispatcher suffix and the request attribute name. dealWeblet builds the full path from
 * the configured servlet name, stores the template path under that attribute and forwards the
 * request. Class initialisation first runs the native-signature and license checks, which throw a
 * RuntimeException on failure.
 */
package com.fr.web.reportlet;

import com.fr.base.ServerConfig;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Modifier;

/**
 * A Weblet that forwards the template to the old view dispatcher
 */
public class OldWeblet extends TemplateReportlet {
    /**
     * Path suffix appended after the servlet name, either "/view/form" or "/view/report".
     */
    private String dispatcher;
    /**
     * Name of the request attribute that carries the template path to the forwarded view.
     */
    private String key;

    static {
        // The FineAssist check runs before the license check, and either one can fail class
        // initialisation.
        verifyFineAssist();
        verifyLicense25();
    }

    private OldWeblet(String tpl, String dispatcher){
        // The attribute name defaults to "viewlet".
        this(tpl, dispatcher, "viewlet");
    }

    private OldWeblet(String tpl, String dispatcher, String key){
        super(tpl);
        this.dispatcher = dispatcher;
        this.key = key;
    }

    /**
     * 构造参数, 表单
     *
     * @param tpl 模板
     * @return 表单
     */
    public static OldWeblet asOldFormlet(String tpl){
        return new OldWeblet(tpl, "/view/form");
    }

    /**
     * 构造参数, Reportlet
     *
     * @param tpl 模板
     * @return 类Reportlet
     */
    public static OldWeblet asOldReportlet(String tpl){
        return new OldWeblet(tpl, "/view/report");
    }

    /**
     * 构造组合元参数
     * @param tpl 模板
     * @return 组合模板
     */
    public static OldWeblet asOldReportlets(String tpl){
        // Group templates use the report view but pass their description under "viewlets".
        return new OldWeblet(tpl, "/view/report", "viewlets");
    }

    @Override
    public boolean isSessionOccupy() {
        return false;
    }

    @Override
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // With a servlet name of "ReportServer" and the suffix "/view/report", the path is
        // "/ReportServer/view/report".
        RequestDispatcher rd = req.getRequestDispatcher("/" + ServerConfig.getInstance().getServletName() + dispatcher);
        // The attribute is set before forward so that the target view can read it from the same
        // request.
        req.setAttribute(key, this.getTplPath());
        rd.forward(req, res);
    }

    
    //模幂运算: x^y mod n
    private static long modPow52(long x, long y, long n){
		// Recursive x^y mod n. Even exponents square the base, odd exponents take off one factor,
		// and y of 0 gives 1.
		long x_power = x % n;
    	if(y == 0){
    		return 1;
    	}
		if(y == 1){
			return x_power;
		}
		if(y % 2 == 0){
			return modPow52(x_power * x_power % n, y / 2, n) % n;
		}else if(y % 2 == 1){
			return x_power * modPow52(x_power, y - 1, n) % n;
		}else{
			return 0;
		}
    }
    
    private static void verifyLicense25(){
        
    	License license = FRCoreContext.getLicense();
    	
    	Class<?> fl = null;
    	Class<?> tl = null;
    	try{
    		fl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
    		tl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
    	}catch(ClassNotFoundException e){
    	}
    	
    	// The runtime class must be exactly one of the two classes loaded through FineAssist's
    	// loader.
    	if(license.getClass() != fl && license.getClass() != tl){
    		throw new RuntimeException("Illegal license class " + license.getClass().getName());
    	}
    	
    	long signature = license.signature();
    	long code = modPow52(signature, 4922443, 27578387);
    	
    	// Passes only when the modular power of the signature equals the current epoch seconds
    	// modulo 20000000.
    	if(System.currentTimeMillis() / 1000 % 20000000 != code){
    		throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
    	}
    	
    	return;
    }
    
    private static void verifyFineAssist(){
        boolean available = false;
        try{
            available = (FineAssist.class.getDeclaredMethod("signature", (Class<?>[])null).getModifiers() & Modifier.NATIVE) != 0;
        }catch(NoSuchMethodException e){
        	throw new RuntimeException(e);
        }
        // Passes only when signature is native and its modular power equals the ten-second time
        // count modulo 10000.
        long timestamp = System.currentTimeMillis() / 10000 % 10000;
        long prov = FineAssist.signature();
        long code = modPow52(prov, 17690435, 26693207);
        if(!available || timestamp != code){
        	throw new RuntimeException("Error to load fine assist, error message:{code="+ code +",sign="+ prov +"}.");
        }
    }

}
