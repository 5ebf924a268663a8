/*
 * Turns a reportlet name into a Reportlet. Names that look like a path or end in .cpt or .cptx
 * become a TemplateReportlet. Any other name is loaded as a Reportlet class, instantiated and
 * wrapped in a WebClassReportlet. One lazily created instance is shared through getInstance. Class
 * initialisation first runs the same native-signature and license checks as
 * GroupTemplateReportlet.
 */
package com.fr.web.reportlet;

import com.fr.general.GeneralUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.Reportlet;

import java.lang.reflect.Modifier;

/**
 * 主要判断template是一个cpt还是一个java
 */
public  class NormalReportletGenerator implements ReportletGenerator {
    private static NormalReportletGenerator instance = null;

    /**
     * 获取单例对象
     *
     * @return 单例
     */
    public static NormalReportletGenerator getInstance(){
        // The instance is created on the first call and reused afterwards.
        if(instance==null){
            instance = new NormalReportletGenerator();
        }
        return instance;
    }

    @Override
    public Reportlet generate(String template) {
        // Any slash or backslash, or a .cpt/.cptx suffix in any letter case, marks a template
        // path. For example "demo/a.cpt" and "A.CPTX" are templates, while a dotted name without a
        // slash is tried as a class.
        if (template.indexOf('/') > -1 ||
                template.indexOf('\\') > -1 ||
                template.toLowerCase().endsWith(".cpt") ||
                template.toLowerCase().endsWith(".cptx")) {
            // template name
            return new TemplateReportlet(template);
        } else {
            // java class
            try {
                // Classes that are missing, are not Reportlet subtypes, or fail to instantiate all
                // yield null. Exceptions are logged with their message only.
                Class<?> reportletClass = GeneralUtils.classForName(template);

                if (reportletClass == null || !Reportlet.class.isAssignableFrom(reportletClass)) {
                    return null;
                }

                // Needs an accessible no-argument constructor on the named class.
                Object obj = reportletClass.newInstance();

                if (!(obj instanceof Reportlet)) {
                    return null;
                }

                // Keeps the class name together with the created instance.
                return new WebClassReportlet(template, (Reportlet) obj);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(getClass().getName() + ":" + e.getMessage());

                return null;
            }
        }
    }

    private NormalReportletGenerator(){}

    
    //模幂运算: x^y mod n
    private static long modPow(long x, long y, long n){
		// Same recursive square-and-multiply x^y mod n as in GroupTemplateReportlet.
		long x_power = x % n;
    	if(y == 0){
    		return 1;
    	}
		if(y == 1){
			return x_power;
		}
		if(y % 2 == 0){
			return modPow(x_power * x_power % n, y / 2, n) % n;
		}else if(y % 2 == 1){
			return x_power * modPow(x_power, y - 1, n) % n;
		}else{
			return 0;
		}
    }

    static{    
        // A failed check throws during class initialisation, so getInstance cannot be reached.
        verifyFineAssist();
        verifyLicense();
    }   
    
    private static void verifyLicense(){
        
    	License license = FRCoreContext.getLicense();
    	
    	Class<?> fl = null;
    	Class<?> tl = null;
    	try{
    		fl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
    		tl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
    	}catch(ClassNotFoundException e){
    	}
    	
    	// Only an exact match with one of the two loaded license classes passes, and subclasses
    	// are rejected.
    	if(license.getClass() != fl && license.getClass() != tl){
    		throw new RuntimeException("Illegal license class " + license.getClass().getName());
    	}
    	
    	long signature = license.signature();
    	long code = modPow(signature, 4922443, 27578387);
    	
    	// Passes only when the modular power of the license signature equals the current epoch
    	// seconds modulo 20000000.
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
        // Passes only when the method is native and the modular power of FineAssist.signature()
        // equals the ten-second time count modulo 10000.
        long timestamp = System.currentTimeMillis() / 10000 % 10000;
        long prov = FineAssist.signature();
        long code = modPow(prov, 17690435, 26693207);
        if(!available || timestamp != code){
        	throw new RuntimeException("Error to load fine assist, error message:{code="+ code +",sign="+ prov +"}.");
        }
    }
}
