/*
 * Routes requests for the fr_print operation to a fixed set of print command receivers, but only
 * when registration allows print export. process first checks VT4FR.PrintExport. If that passes,
 * it hands the request, op and receiver array to WebActionsDispatcher, which picks the matching
 * command. The static initializer runs the same signature and license checks as the command
 * classes, so a failure stops this service from initializing.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintActionService implements Service {
    static {
        checkFineAssist();
        checkLicense();
    }
    /**
     * Built once per service instance and shared by all requests. Constructing
     * NativePrintLoadingFailedCMD here also initializes that class, which runs its own checks.
     */
    private RequestCMDReceiver[] cmdReceivers = new RequestCMDReceiver[] {
            new NoClientPrintInterceptor(), new PrintPaperSettingAction(), new PrintSheetsSettingInterceptor(),new NativePrint(), new NativePrintLoadingFailedCMD()
    };

    @Override
    public String actionOP() {
        return "fr_print";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID, String op) throws Exception {
    	if(!VT4FR.PrintExport.isSupport()){
    		// No receiver is consulted when the edition lacks print export.
    		throw new RegistEditionException(VT4FR.PrintExport, true);
		} else{
    		WebActionsDispatcher.dealForActionCMD(req, res, op, cmdReceivers);
		}
    }
    private static long modPow(long a, long b, long p) {
        a = a % p;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        // The same square-and-halve recursion as in the other classes. Moduli below 2^31 keep a*a
        // within a long.
        if (b % 2 == 0) {
            return modPow(a * a % p, b / 2, p) % p;
        }
        if (b % 2 == 1) {
            return a * modPow(a, (b - 1), p) % p;
        }

        return 0;
    }

    // CHECKSTYLE:OFF
    private static void checkLicense() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        boolean checkPass = false;
        // Compares exact runtime classes, so a subclass of either license class is rejected.
        if (l.getClass() == fineLicenseClass) {
            checkPass = true;
        } else if (l.getClass() == trailLicenseClass) {
            checkPass = true;
        }

        if (!checkPass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long sign = l.signature();
        long code = modPow(sign, 4922443, 27578387);

        // For example, 45,000,123 seconds gives timeCode 5,000,123, and the license signature must
        // map to exactly that value during this second.
        long currentTimeStap = System.currentTimeMillis() / 1000;
        long timeCode = currentTimeStap % 20000000;
        if (timeCode != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    // CHECKSTYLE:OFF
    private static void checkFineAssist() {
        boolean hasSignMethod;
        try {
            hasSignMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeCode = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!hasSignMethod || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
