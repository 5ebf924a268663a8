/*
 * Exports a result workbook to an output stream, times the export, and records performance data;
 * when export logging is enabled it also submits an execution message, and separate methods submit
 * print and parameter records to the metric registry. The short export overload takes the session,
 * template path, book and page-set source from the request's session object and passes them to the
 * full overload. The full overload binds the session to the current thread, parses the optional
 * "sheets" request parameter, and registers an export session around the exporter call. Exceptions
 * raised during export and recording are rethrown through the session manager's packed exception.
 */
package com.fr.log;

import com.fr.base.ConfigManager;
import com.fr.config.ServerPreferenceConfig;
import com.fr.decision.log.ExecuteMessage;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.intelli.record.MetricRegistry;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExportSessionManager;
import com.fr.json.JSONArray;
import com.fr.log.message.ParameterMessage;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetCreator;
import com.fr.page.PageSetProvider;
import com.fr.performance.EnginePerformanceManager;
import com.fr.performance.PerformanceManager;
import com.fr.performance.info.IExportInfo;
import com.fr.report.util.FavoriteParamsUtils;
import com.fr.report.util.TextUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Map;

public class LogUtils {

    /**
     * 将工作簿按类型(Excel, Excel2007, PDF等)输出到指定的OutPutStream里面
     *
     * @param exporter 要输出的类型
     * @param out      输出流
     * @param deal     请求处理对象
     * @param type     当前输出的时excel还是pdf等,主要用于性能监控
     * @throws Exception exception
     */
    public static void exportAndLogRecord(AppExporter exporter,
                                          OutputStream out, ReportRepositoryDeal deal, DeclareRecordType type)
            throws Exception {

        // sessionId信息对象.
        final ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(deal);
        // Returns without writing anything when the exporter, the session object or the stream is
        // missing.
        if (exporter == null || sessionIDInfor == null || out == null) {
            return;
        }
        exportAndLogRecord(exporter, out, deal, type, sessionIDInfor, sessionIDInfor
                .getRelativePath(), sessionIDInfor.getFitBook2Show(), new PageSetCreator() {
            // The page set is fetched from the session only when the exporter calls the creator,
            // not when the creator is built.
            public PageSetProvider createPageSet() {
                return sessionIDInfor.getPrintPreviewPageSet4Traversing();
            }
        });
    }

    /**
     * 将工作簿按类型(Excel, Excel2007, PDF等)输出到指定的OutPutStream里面
     *
     * @param exporter       输出的format
     * @param out            输出流
     * @param deal           请求处理对象
     * @param type           当前输出的时excel还是pdf等,主要用于性能监控
     * @param provider       模板会话
     * @param path           模板路径
     * @param book           需要输出的工作簿
     * @param pageSetCreator 分页集合的创建器
     * @throws Exception exception
     */

    public static void exportAndLogRecord(AppExporter exporter,
                                          OutputStream out, ReportRepositoryDeal deal, DeclareRecordType type,
                                          SessionProvider provider, String path, ResultWorkBook book, PageSetCreator pageSetCreator)
            throws Exception {
        // The session is bound to the current thread before the parameter string is built; the
        // cast on the next line requires the provider to be a TemplateSessionIDInfo, or a
        // ClassCastException is thrown.
        SessionLocalManager.setSession(provider);
        String params = TextUtils.createParamString(((TemplateSessionIDInfo) provider).getParameterMap4Execute4Consisent());
        // The result is null when there is no servlet request or the parameter is absent.
        String sheets = deal.getHttpServletRequest() == null ? null : WebUtils.getHTTPRequestParameter(deal.getHttpServletRequest(), "sheets");
        ExportSessionManager esm = ExportSessionManager.getInstance();
        String sessionID = provider.getSessionID();
        // A null session ID becomes an empty string, so adding and later removing the export
        // session use the same non-null key.
        if (sessionID == null) {
            sessionID = StringUtils.EMPTY;
        }
        // 请求参数sheets是要输出的sheet序号的JSON数组
        int[] sheetArr = null;
        // For example, "[0,2]" yields {0, 2}; without the parameter sheetArr stays null. Parse
        // errors here occur before the try block, so they are not packed by the catch below.
        if (sheets != null) {
            JSONArray ja = new JSONArray(sheets);
            sheetArr = new int[ja.length()];
            for (int jj = 0; jj < ja.length(); jj++) {
                sheetArr[jj] = ja.getInt(jj);
            }
        }
        try {
            // The elapsed time covers only the export and its session bookkeeping; for example, a
            // start of 1000 and an end of 1250 give 250 ms, which goes to the performance record,
            // the log line and the execution message.
            long startTime = System.currentTimeMillis();
            export(exporter, out, deal, sessionID, path, book, pageSetCreator, esm, sheetArr, type);
            long endTime = System.currentTimeMillis();
            long exportTime = endTime - startTime;
            recordExportInformation(exporter, book, exportTime, type);
            FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Finish_Export_Time_Taken_Milliseconds",
                    new String[]{"\t", ":" + (endTime - startTime)}));

            // The called overload checks the same switch again through ServerPreferenceConfig, so
            // the message is submitted only when both configurations report true.
            if (ConfigManager.getProviderInstance().getLogConfig().isRecordExp()) {
                recordExportInformation(path, params, type, exportTime);
            }
        } catch (Exception e) {
            // Any failure from export, recording or logging is rethrown in this packed form.
            throw SessionLocalManager.createLogPackedException(e);
        }
    }

    /**
     * Builds the performance record from the estimated memory for this exporter and book, the
     * elapsed time and the type string.
     */
    private static void recordExportInformation(AppExporter exporter, ResultWorkBook book, long exportTime, DeclareRecordType type) {
        long estimateMemory = EnginePerformanceManager.getMemoryEstimation().estimateMemory(exporter, book);
        IExportInfo exportInfo = PerformanceManager.getInfoFactory().createExportInfo();
        exportInfo.setExportTime(exportTime);
        exportInfo.setMemory(estimateMemory);
        exportInfo.setType(type.getTypeString());
        PerformanceManager.getRecorder().recordExportInfo(exportInfo);
    }

    private static void export(AppExporter exporter, OutputStream out,
                               ReportRepositoryDeal deal, String sessionID, String path,
                               ResultWorkBook book, PageSetCreator pageSetCreator,
                               ExportSessionManager esm, int[] sheetArr, DeclareRecordType type) throws Exception {
        // The session is keyed by session ID and type string; the finally block removes it even
        // when the export throws.
        esm.addExportSession(sessionID, type.getTypeString());
        try {
            exporter.export(out, book, pageSetCreator, deal, sheetArr);
        } finally {
            esm.removeExportSession(sessionID, type.getTypeString());
        }
    }

    private static void recordExportInformation(String reportPath, String params, DeclareRecordType exeRecordEventType, long exportTime) {
        // Does nothing when export recording is disabled.
        if (!ServerPreferenceConfig.getInstance().getLogConfig().isRecordExp()) {
            return;
        }
        ExecuteMessage execMessage = ExecuteMessage.build(reportPath, exeRecordEventType, params, exportTime);
        MetricRegistry.getMetric().submit(execMessage);

    }

    /**
     * 录制单个模板打印执行日志
     *
     * @param reportPath           模板路径
     * @param parameterMap         操作者传进来的参数
     * @param exeRecordEventType   执行记录的事件类型
     * @param sessionIDInfor       sessionid
     */
    public static void recordPrintInformation(String reportPath, Map parameterMap,
                                              DeclareRecordType exeRecordEventType, SessionProvider sessionIDInfor) {
        // Does nothing when print recording is disabled; otherwise the time is recorded as 0
        // because printing is not timed here.
        if (!ServerPreferenceConfig.getInstance().getLogConfig().isRecordPrt()) {
            return;
        }
        // As in export, the session is bound to the thread before the parameter string is built.
        SessionLocalManager.setSession(sessionIDInfor);
        String paramString = TextUtils.createParamString(parameterMap);
        ExecuteMessage execMessage = ExecuteMessage.build(reportPath, exeRecordEventType, paramString, 0L);
        MetricRegistry.getMetric().submit(execMessage);
    }

    /**
     * @param path   模板路径
     * @param params 参数，加密后提交
     * @param type   类型
     */
    public static void recordParamsExeRecord(String path, String params, String type) {
        // A null or empty path submits nothing; the params are encrypted before submission.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        MetricRegistry.getMetric().submit(ParameterMessage.build(path, type, FavoriteParamsUtils.encrypt(params)));
    }
}
