/*
 * Answers fit_fs_paper with the fit-paper setting from the configured provider, written as the
 * plain text true or false. The static initializer first verifies that FineAssist.signature is
 * native and matches a time-derived code, then checks the license class and its signature. Any
 * mismatch throws, so the class fails to initialize.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FitPaperCMD extends ActionNoSessionCMD {

    /**
     * 获取cmd
     * @return action的cmd命令
     */
    public String getCMD() {
        return "fit_fs_paper";
    }

    /**
     * 执行action
     * @param request request
     * @param response response
     * @throws Exception 各种异常
     */
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(response);
        // Concatenating with an empty string turns the boolean into the text true or false.
        out.write(ConfigManager.getProviderInstance().isFitPaper() + "");
        out.flush();
        out.close();
    }

    static {
        verifyFineAssist();
        verifyLicense();
    }

     /**
      * Reduces m first so each product stays below n squared; for n under 27,578,387 that is below
      * 2^50, so no long overflow occurs.
      */
     private static long modPow(long m, long e, long n) {
        m = (m % n);
        if(e == 0) {
            return 1;
        }else if(e == 1) {
            return m;
        }else if(e % 2 == 0) {
            return modPow(m*m%n,e/2,n)%n;
        }else if(e % 2 == 1) {
            return m * modPow(m,e-1,n)%n;
        } else{
            return 0;
        }
       }

       private static void verifyLicense() {
           com.fr.regist.License l = FRCoreContext.getLicense();
           Class cls1 = null;
           Class cls2 = null;
           try {
               // Both classes are resolved through FineAssist's class loader; if the first lookup
               // fails, the second is skipped and both references stay null.
               cls1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
               cls2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
           } catch (ClassNotFoundException e) {
               // do nothing
           }
           if (l.getClass() != cls1 && l.getClass() != cls2) {
               throw new RuntimeException("Illegal license class " + l.getClass().getName());
           }
           long sig = l.signature();
           long code = modPow(sig, 4922443L, 27578387L);
           // The second-based counter wraps every 20,000,000 seconds, e.g. 20,000,123 s modulo
           // 20,000,000 is 123, so code must equal 123 at that instant.
           long time = System.currentTimeMillis() / 1000L % 20000000L;
           if (time != code){
               String message = "Illegal license class signature:{code=" + code + ",signature=" + sig + "}.";
               throw new RuntimeException(message);
               }
           }

           /**
            * 校验FineAssist的signature方法为native且签名有效
            * */
           private static void verifyFineAssist() {
               boolean isNative;
               try {
                   isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
               } catch (NoSuchMethodException e) {
                   throw new RuntimeException(e);
               }
               long time = System.currentTimeMillis() / 10000L % 10000L;
               long sig = FineAssist.signature();
               long code = modPow(sig, 17690435L, 26693207L);
               // Either a non-native signature method or a code that differs from the current
               // ten-second bucket aborts initialization, with both numbers in the message.
               if(!isNative  ||  time != code) {
                   String message = "Error to load fine assist, error message:{code=" + code + ",sign=" + sig + "}.";
                   throw new RuntimeException(message);
               }
           }

}
