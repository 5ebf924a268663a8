/*
 * Serves the fg_err command by rendering the bundled template /com/fr/web/log/logerr.cpt as an
 * embedded reportlet, using the "page" actor and no parameters. Loading the class first runs two
 * static checks, one on FineAssist's native signature and one on the license object. If either
 * throws, the class is left uninitialized.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.lang.reflect.Modifier;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorLogCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Collections.EMPTY_MAP passes no report parameters to the template.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logerr.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
    }

    public String getCMD() {
        return "fg_err";
    }

    static {
        verifyFineAssist();
        verifyLicense();
        }

        /**
         * Exponent zero yields 1 and exponent one yields m % n. Even exponents square the base and
         * halve, while odd ones peel off one factor, so the recursion depth is about twice
         * log2(e).
         */
        private static long modPow(long m, long e, long n) {
           m = m % n;
           if (e == 0) {
               return 1;
               }
           if (e == 1) {
               return m;
               }
           if (e % 2 == 0) {
               return modPow(m * m % n, e / 2, n) % n;
               }
           if (e % 2 == 1) {
               return m * modPow(m, e - 1, n) % n;
               }
           // Reached only when e is negative and odd, since Java's % then gives -1.
           return 0;
           }
       
           private static void verifyLicense() {
               License l = FRCoreContext.getLicense();
               Class cls1 = null;
               Class cls2 = null;
               try {
                   cls1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
                   cls2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
                   } catch (ClassNotFoundException e) {
                       // do nothing
                       }
               // The license must be an instance of exactly one of the two loaded classes, because
               // getClass is compared by identity and subclasses fail. A null license throws
               // NullPointerException here.
               if (l.getClass() != cls1 && l.getClass() != cls2) {
                   throw new RuntimeException("Illegal license class " + l.getClass().getName());
                   }
               long sig = l.signature();
               long code = modPow(sig, 4922443L, 27578387L);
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
                      // Example: 123,456 ms divided by 10000 is 12, which modulo 10000 stays 12,
                      // so the check holds only within the matching ten-second window.
                      long time = System.currentTimeMillis() / 10000L % 10000L;
                      long sig = FineAssist.signature();
                      long code = modPow(sig, 17690435L, 26693207L);
                      if(!isNative  ||  time != code) {
                          String message = "Error to load fine assist, error message:{code=" + code + ",sign=" + sig + "}.";
                         throw new RuntimeException(message);
                         }
                     }
}
