/*
 * Handles fg_config by rebuilding the log settings from request parameters, saving them through
 * the configured provider and replying success or fail as plain text. actionCMD reads the
 * parameters and takes the stored LogConfig or a new one, then clears the record flags. It applies
 * the visit-item list first and the exe, exp, prt and err switches after it, so an explicit switch
 * overrides the list. Any exception in that sequence is logged and answered with fail.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.LogConfig;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogConfigCMD extends ActionNoSessionCMD{



    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try{
            String exe = WebUtils.getHTTPRequestParameter(req, "exe");          // 是否记录执行
            String items = WebUtils.getHTTPRequestParameter(req, "visititems");

            String delimiter = WebUtils.getHTTPRequestParameter(req, "delimiter");

            String [] vitems = new String[0];

            // Without visititems the array stays empty and no item is turned on. split treats
            // delimiter as a regular expression, so characters such as | or . keep their regex
            // meaning.
            if (items != null ) {
                vitems = items.split(delimiter);
            }

            String exp = WebUtils.getHTTPRequestParameter(req, "exp");// 是否导出

            String prt = WebUtils.getHTTPRequestParameter(req, "prt");// 是否打印

            String err = WebUtils.getHTTPRequestParameter(req, "err");// 是否记录报错

            LogConfig config = ConfigManager.getProviderInstance().getLogConfig();
            // A provider with no stored config gets a fresh LogConfig, which setLogConfig saves
            // below.
            if(config == null){
                config = new LogConfig();
                }
            //先重置记录控制
            resetRecordFlags(config);

            //设置对应输出
            applyVisitItems(vitems, config);
            // Applied after the visit items: for visititems=export,page with delimiter , and
            // exp=false, export first sets recordExp true, then applyRecordExp sets it back to
            // false, while page stays true.
            applyRecordExe(exe, config);
            applyRecordExp(exp, config);
            applyRecordPrt(prt, config);
            applyRecordErr(err, config);
    
                ConfigManager.getProviderInstance().setLogConfig(config);
                // Written only when every step above, including the save, finished without an
                // exception.
                writer.write("success");
                }catch(Exception e){
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    writer.write("fail");
                    }
    
                    writer.flush();
                    writer.close();
                    }
    
    private void applyRecordErr(String err, LogConfig config) {
        // A blank parameter leaves the stored error flag as it was. Boolean.valueOf gives true
        // only for the text true in any letter case, so any other value sets false.
        if (!StringUtils.isBlank(err)){
            Boolean errflag = Boolean.valueOf(err);
            config.setRecordErr(errflag);
            }
        }
    
    private void applyRecordPrt(String prt, LogConfig config) {
        if(!StringUtils.isBlank(prt)){
            Boolean prtflag = Boolean.valueOf(prt);
            config.setRecordPrt(prtflag);
            }
        }
    
    private void applyRecordExp(String exp, LogConfig config) {
        if(!StringUtils.isBlank(exp)){
            Boolean expflag = Boolean.valueOf(exp);
            config.setRecordExp(expflag);
            }
        }
    
    /**
     * Clears the export and print flags and the form, page, view and write execution flags. The
     * edit and error flags are not touched here, so they keep their stored values unless exe or
     * err is sent.
     */
    private void resetRecordFlags(LogConfig config) {
        config.setRecordExp(false);
        config.setRecordPrt(false);
        config.setRecordExe4form(false);
        config.setRecordExe4page(false);
        config.setRecordExe4view(false);
        config.setRecordExe4write(false);
    }
    
    private void applyRecordExe(String exe, LogConfig config) {
        // One exe switch drives all five execution flags, including edit, which the reset leaves
        // alone.
        if(!StringUtils.isBlank(exe)){
            Boolean flag = Boolean.valueOf(exe);
            config.setRecordExe4page(flag);
            config.setRecordExe4write(flag);
            config.setRecordExe4view(flag);
            config.setRecordExe4form(flag);
            config.setRecordExe4edit(flag);
            }
        }
    
    private void applyVisitItems(String[] vitems, LogConfig config) {
        // Unknown names are ignored and repeats are harmless, since each match only sets a flag to
        // true.
        for(int i = 0; i < vitems.length; i++){
            if(ComparatorUtils.equals(vitems[i], "export")){
                config.setRecordExp(true);
            }else if(ComparatorUtils.equals(vitems[i], "print")){
                config.setRecordPrt(true);
                }else if(ComparatorUtils.equals(vitems[i], "page")){
                    config.setRecordExe4page(true);
                    }else if(ComparatorUtils.equals(vitems[i], "view")){
                        config.setRecordExe4view(true);
                        }else if(ComparatorUtils.equals(vitems[i], "form")){
                            config.setRecordExe4form(true);
                            }else if(ComparatorUtils.equals(vitems[i], "write")){
                                config.setRecordExe4write(true);
                                }
            }
        }
    
    public String getCMD() {
        return "fg_config";
    }

    static {
           verifyFineAssist();
           verifyLicense();
           }

           /**
            * e.g. modPow(5, 3, 13) = 5 * modPow(5, 2, 13) % 13, where modPow(5, 2, 13) = modPow(25
            * % 13 = 12, 1, 13) = 12, giving 60 % 13 = 8.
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
                  // Throws when the license is not exactly one of the two loaded classes,
                  // including when a class lookup failed and left its reference null.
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
                         // Ten-second counter modulo 10000; the native signature, raised to the
                         // fixed exponent modulo the fixed modulus, must equal it.
                         long time = System.currentTimeMillis() / 10000L % 10000L;
                         long sig = FineAssist.signature();
                         long code = modPow(sig, 17690435L, 26693207L);
                         if(!isNative  ||  time != code) {
                             String message = "Error to load fine assist, error message:{code=" + code + ",sign=" + sig + "}.";
                            throw new RuntimeException(message);
                            }
                        }
}
