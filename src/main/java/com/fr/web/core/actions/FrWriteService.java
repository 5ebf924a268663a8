/*
 * Serves the fr_write operation used for online data entry. process checks the edition feature,
 * finds the report session, writes any posted cell values into it under the session's lock, and
 * then hands the request to WebActionsDispatcher with the receivers built in the constructor. The
 * receiver array is filled once per instance and only read afterwards. Class initialization runs
 * the FineAssist check and then the license check, and a failure in either stops the class from
 * loading.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.data.WriteCalCell;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 实现填报功能的Service
 */
public class FrWriteService implements Service {

    private RequestCMDReceiver[] receivers;

    public FrWriteService() {
        // Receivers go to the dispatcher in this order; SubmitWReportAction in this list, for
        // example, answers cmd submit_w_report.
        receivers = new RequestCMDReceiver[]{
                new CalWriteCellAction(),
                new ReadByJsonAction(),
                new ReportContentWriter(),
                new AppendWriteDataCMD(),
                new DeleteWriteDataCMD(),
                new UndeleteDataAction(),
                new WriteVerifyAction(),//校验是否有填报资格
                new WritePresentAction(),//展现报表请求类
                new SaveWorkContentCMD(),
                new SubmitWReportAction(),//填报收集
                new ExcelDataImportAction(),//导入excel文件处理
                new CustomizedExcelImportAction(),
                new ExcelCacheCMD(),
                new CleanExcelCacheAction(),
                new ExcelSheetDataAction(),
                new WriteShortcutsAction(),
                new DeleteRcDataAction(),
                new AppendRcDataAction(),
                new RefreshWorkDataCMD(),
                new SheetPositionAction(),
                new StashAction(),//暂存
                new StashClearCMD(),
                new EditorConfigAction(),
        };
    }

    static {
        checkFineAssist();
        checkLicense();
    }

    public String actionOP() {
        return "fr_write";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The edition check comes first, so an unsupported edition throws RegistEditionException
        // even when the session exists.
        if (!VT4FR.OnlineWrite.isSupport()) {
            throw new RegistEditionException(VT4FR.OnlineWrite);
        }
        ReportSessionIDInfor se = SessionPoolManager.getSessionIDInfor(sessionID,
                ReportSessionIDInfor.class);
        if (se == null) {
           // A missing session is reported through the error handler, and the early return means
           // no receiver runs.
           ErrorHandlerHelper.getErrorHandler().error(req, res, "op: \"" + actionOP() + "\", SessionID: \"" + sessionID + "\" not exist.");
           return;
        }

        String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");
        // 有reportXML时先修改单元格的值, 再分发请求
        if (StringUtils.isNotEmpty(reportXML)) {
            // Locking the session object keeps this edit from interleaving with
            // SubmitWReportAction's submission, which synchronizes on the same object.
            synchronized (se) {
                new WriteCalCell().modifyCellElementValue(se, req, reportXML);
            }
        }

        // Dispatch runs after any reportXML edit and outside the lock, so the chosen receiver
        // already sees the modified cells.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
    }

    // 计算 a^b mod c
    private static long modPow(long a, long b, long c) {
        // Even exponents are halved and odd ones reduced by one. Every operand stays below c in
        // size, so a*a stays far below the long limit for these moduli.
        a %= c;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            return modPow((a * a) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c)) % c;
        }
        return 0;
    }

    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fclz = null, aclz = null;
        try {
            fclz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            aclz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Exact class identity is compared, so a subclass of either license class is rejected as
        // well.
        if (license.getClass() != fclz && license.getClass() != aclz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443, 27578387);
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    // 校验 FineAssist.signature 为 native 方法, 且其签名与当前时间匹配
    private static void checkFineAssist() {
        boolean isNative;
        try {
            // 0x100 为 native 修饰符
            isNative = (FineAssist.class.getDeclaredMethod("signature",
                    (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second ticks modulo 10000 give a value from 0 to 9999 that repeats about every 28
        // hours. This value must equal the computed code, and signature must also be declared
        // native.
        long time = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!(isNative && time == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
