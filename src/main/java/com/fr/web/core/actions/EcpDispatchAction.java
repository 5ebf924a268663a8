/*
 * Serves the "ecp" operation. process reads the login token from the request cookie and validates
 * it for the caller's terminal. Only a user in the super-user custom role is passed to the shared
 * dispatcher, along with the receivers array and a start command. A failed login check goes to the
 * request interceptor, and nothing is dispatched. Class loading runs checkFineAssist and then
 * verifyLicense, and an exception from either one stops initialization so the class cannot be
 * used.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.interceptor.handler.PreHandlerFactory;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.LoginStatusValidator;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Device;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpDispatchAction implements Service {
    
    /**
     * Handlers given to WebActionsDispatcher on each authorized request, together with the default
     * command from getStartCommand.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[] {
      new EcpEncodeAction(),
        new EcpBackupAction(),
        new DirectoryTree(),
        new EcpStartAction(),
        new EncryptKeyResetAction(),
        new EcpRestartCMD(),
        new DecodeReportletAction(),
        new EcpErrorCMD()
    };
    
    public EcpDispatchAction() {
        
    }


    @Override
    public String actionOP() {
        return "ecp";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Stays null when validation throws, so isSuperUser returns false and an invalid login
        // never reaches the dispatcher.
        LoginClientBean clientBean = null;
        try{
            Device device = NetworkHelper.getDevice(req);
            LoginStatusValidator validator = new LoginStatusValidator(true, TokenResource.COOKIE);
            clientBean = LoginService.getInstance().loginStatusValid(
                    validator.getTokenResource().getToken(req),
                    TerminalHandler.getTerminal(req, device)
            );
        }catch (Exception e){
            // The interceptor handles the invalid login status. Execution then continues, but
            // clientBean is still null.
            PreHandlerFactory.getInstance().getRequestInterceptorAction(req).dealLoginInvalidStatus(req, res, e);
        }
        if(isSuperUser(clientBean)){
            WebActionsDispatcher.dealForActionDefaultCmd(req, res, sessionID, this.receivers, getStartCommand());
        }

    }

    private String getStartCommand() {
        // Chooses the re-start command when XMLEncryptUtils reports cpt encoding is on, and the
        // plain start command otherwise.
        return XMLEncryptUtils.isCptEncoded() ? "ecp_re_start" : "ecp_start";
    }

    /**
     * Grants access only for a non-null bean whose user id is in the "super-user-custom-role"
     * custom role. Any exception from the authority lookup counts as not authorized.
     */
    private boolean isSuperUser(LoginClientBean clientBean){
        if(clientBean == null){
            return false;
        }
        try {
            return AuthorityContext.getInstance().getUserController().isUserInCustomRole(clientBean.getUserId(), "super-user-custom-role");
        } catch (Exception e) {
            return false;
        }
    }

    static {
        // The FineAssist check runs first. A RuntimeException from either call makes class
        // initialization fail with an ExceptionInInitializerError.
        checkFineAssist();
        verifyLicense();
    }

    /**
     * Modular exponentiation by repeated squaring, returning m^n mod z. An even exponent squares
     * the base and halves n, and an odd one takes off one factor. For example, modPow(2, 3, 5)
     * computes 2 * modPow(2, 2, 5) = 2 * modPow(4, 1, 5) = 2 * 4 mod 5 = 3, which matches 8 mod 5.
     * Because both operands are reduced below z, their products stay within a long for the moduli
     * used here.
     */
    private static long modPow(long m, long n, long z) {
        m = m%z;
        if (n == 0) {
            return 1;
        } else {
            if (n == 1) {
                return m;
            } else {
                if (n%2 == 0) {
                    return (modPow(m*m%z, n/2, z))%z;
                } else if (n%2 == 1) {
                    return m*modPow(m, n-1, z)%z;
                }
                return 0;
            }
        }

    }

    /**
     * Accepts the license only if its runtime class is exactly FineLicense or TrailLicense, as
     * loaded by FineAssist's class loader. A class that fails to load stays null and cannot match,
     * so that case throws.
     */
    private static void verifyLicense () {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null, trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {}
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // The signature, raised to a fixed exponent modulo a fixed modulus, must equal the current
        // epoch second modulo 20000000. The result therefore depends on the second in which this
        // check runs.
        long s = license.signature();
        long signature1 = modPow(s, 4922443, 27578387);
        long signature2 = System.currentTimeMillis()/1000 % 20000000;
        if (signature2 != signature1) {
            throw new RuntimeException("Illegal license class signature:{code=" + signature1 + ",signature=" + s + "}.");
        }
    }

    /**
     * Requires FineAssist.signature to be declared native. Its value, raised to a fixed exponent
     * modulo a fixed modulus, must also equal the current time in ten-second units modulo 10000. A
     * missing method or either mismatch throws.
     */
    @SuppressWarnings("all")
    private static void checkFineAssist() {
        boolean nativeMethod = false;
        try {
            nativeMethod =  (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long tm = System.currentTimeMillis()/10000 % 10000;
        long s = FineAssist.signature();
        long signature =  modPow(s, 17690435, 26693207);
        if (!nativeMethod || tm != signature) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + signature + ",sign=" + s + "}.");
        }
    }

}
