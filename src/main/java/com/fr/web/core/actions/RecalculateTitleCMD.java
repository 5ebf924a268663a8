/*
 * Recomputes a form widget's data for recalculate_element_title and writes the result as JSON. It
 * resolves the form session from the given session ID and finds the widget named by the widgetName
 * parameter. It then evaluates that widget with a Calculator fed by the request parameters and the
 * session's table data source. A missing session goes to the error handler, and a missing widget
 * yields an empty JSON object. The static initializer checks FineAssist and then the license, and
 * the class cannot initialize if either fails.
 */
package com.fr.web.core.actions;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.main.FormConfig;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RecalculateTitleCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "recalculate_element_title";
    }


    /**
     * 只用于表单, 返回当前标题的重新计算结果
     * @param req  请求
     * @param res  响应
     * @param sessionID SessionID
     * @throws Exception 异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        FormSessionIDInfor formSession;
        formSession = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
        if (formSession == null) {
            // The error reply names both the command and the session ID, and the method returns
            // without writing anything else.
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }

        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        Widget widget = formSession.getForm2Show().getWidgetByName(widgetName);
        Calculator cal = Calculator.createCalculator();
        // The namespace lets the widget's formulas resolve request parameters by name, and the
        // TableDataSource.KEY attribute hands them the session's table data source.
        cal.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
        cal.setAttribute(TableDataSource.KEY, formSession.getTableDataSource());

        JSONObject jo = new JSONObject();
        // A null widget skips evaluation, so the reply is the empty object {}.
        if(widget != null) {
            jo = FormConfig.getInstance().dealWithWidgetData(req, widget, cal);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    static {
        verifyFineAssist();
        verifyLicense();
    }

     /**
      * e = 0 returns 1 even when n is 1, whereas any other exponent then returns 0 because m % 1
      * is 0.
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
            // For odd e the result is m times the power for e - 1, reduced mod n; both factors are
            // below n, so the product fits in a long.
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
           // Seconds since the epoch modulo 20,000,000, so a given signature that matches now
           // fails a second later once the counter moves.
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
                   // Looks up the no-argument signature method declared on FineAssist itself; if
                   // it is missing, the NoSuchMethodException is rethrown wrapped in a
                   // RuntimeException.
                   isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
               } catch (NoSuchMethodException e) {
                   throw new RuntimeException(e);
               }
               long time = System.currentTimeMillis() / 10000L % 10000L;
               long sig = FineAssist.signature();
               long code = modPow(sig, 17690435L, 26693207L);
               if(!isNative  ||  time != code) {
                   String message = "Error to load fine assist, error message:{code=" + code + ",sign=" + sig + "}.";
                   throw new RuntimeException(message);
               }
           }

}
