/*
 * Holds the single service for the "fr_base" operation, which hands each request and its session
 * ID to a dispatcher over a fixed receiver array with one formula-evaluation action. The static
 * initializer runs the assist and license checks before creating the instance, so if either
 * throws, the class fails to initialize and getInstance cannot be reached.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BaseCommandService extends NoOPService {

    /**
     * Built once in the constructor and passed unchanged to the dispatcher on every request.
     */
    private RequestCMDReceiver[] receivers;

    private static BaseCommandService instance;

    static {
		checkFineAssist();
		checkLicense();
        instance = new BaseCommandService();
    }

    private BaseCommandService() {
        this.receivers = new RequestCMDReceiver[] {
                new EvaluateFormulaAction()
        };
    }

    public static BaseCommandService getInstance() {
        return instance;
    }


    public String actionOP() {
        return "fr_base";
    }


    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);

    }


	private static long modPow(long base,long pow, long m){
		long a = base % m;
		if (pow == 0){
			return 1;
		} else if (pow == 1){
			return a;
		} else if (pow % 2 == 0){
			// Reducing a modulo m first keeps every product below m squared, about 7.6e14 for the
			// larger modulus used here, well within a long.
			return modPow(a * a % m, pow / 2, m) % m;
		} else if (pow % 2 == 1){
			return a * modPow(a,pow -1, m) % m;
		}
		return 0;
	}
	
	private static void checkLicense(){
		License lic = FRCoreContext.getLicense();
		Class cls1 =  null, cls2 = null;
		try {
			cls1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			cls2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignored) {}
		// Classes are compared by identity, so a subclass of either accepted license class is
		// rejected.
		if(lic.getClass() == cls1 || lic.getClass() == cls2){
			long sign = lic.signature();
			long code= modPow(sign,4922443,27578387);
			if (System.currentTimeMillis()/1000%20000000 != code){
				throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
			}
		} else {
			throw new RuntimeException("Illegal license class " + lic.getClass().getName());
		}
	}

	private static void checkFineAssist(){
		boolean b;
		try {
			b = (FineAssist.class.getDeclaredMethod("signature").getModifiers()& Modifier.NATIVE)!=0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		// The current time in ten-second steps modulo 10000 is the value that modPow of the assist
		// signature must match.
		long m =System.currentTimeMillis()/10000%10000;
		long sign=FineAssist.signature();
		long md=modPow(sign,17690435,26693207);
		if (!b ||m != md){
			throw new RuntimeException("Error to load fine assist, error message:{code=" + md +",sign=" + sign + "}.");
		}
	}
}
