/*
 * Submits the write-back data of a write workbook one report at a time, handing each report to the
 * ReportWriteAttr stored on it. The whole-workbook submit passes bNormal true and one shared
 * connection map to every report. As a result, reports that write to the same database name reuse
 * one connection, and nothing is committed until all reports have run. Afterwards every shared
 * connection is committed; on a WriteSubmitException, they are rolled back first and the exception
 * is rethrown with the failing report's index.
 */
package com.fr.report.write;

import com.fr.data.core.db.DBUtils;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.report.WriteECReport;
import com.fr.web.core.utils.ESProgressPercent;
import com.fr.write.WriteSubmitException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@EnableMetrics
public class SubmitHelper {

    /**
     * 提交指定索引的报表，使用新的共享连接表
     */
    public static void submit(com.fr.main.workbook.WriteWorkBook wwb, TemplateWorkBook twb, Map caller,
                              int reportIndex, boolean bNormal) throws WriteSubmitException {
        // A new map means no connection is shared with any other call.
        submit(wwb, twb, caller, reportIndex, bNormal, new HashMap());
    }

    /**
     * @param wwb                 写入书
     * @param twb                 模版书
     * @param callerParameters          调用
     * @param reportIndex         报表索引
     * @param bNormal             正常
     * @param mapSharedConnection 共享连接
     * @throws WriteSubmitException
     */
    @Focus(id = "com.fr.write.submit", text = "FR-Engine-Write_Submit", source = Original.EMBED)
    public static void submit(com.fr.main.workbook.WriteWorkBook wwb, TemplateWorkBook twb, Map callerParameters,
                              int reportIndex, boolean bNormal, Map mapSharedConnection) throws WriteSubmitException {

        WriteECReport rpt = wwb.getWriteReport(reportIndex);
        ReportWriteAttr rwa = (ReportWriteAttr) rpt.getAttributeTarget(ReportWriteAttr.XML_TAG);

        // Reports without a write attribute are left untouched, including their cells' flags.
        if (rwa == null) {
            return;
        }

        if (rwa.getSubmitVisitorCount() > 0) {
            rwa.submit(rpt, twb, callerParameters, bNormal, mapSharedConnection);
        }

        /*
         *  设置书写对象为非新添加的对象.
         */
        Iterator it = rpt.cellIterator();
        // Runs even when the report has no visitors: each cell takes its current value as the new
        // original and stops counting as newly inserted.
        while (it.hasNext()) {
            WriteCellElement wce = (WriteCellElement) it.next();
            wce.resetOriValue();
            wce.setNewInsert(false);
        }
    }


    /**
     * 执行所有的提交器，如果提交器的提交产生问题，则抛出WriteSubmitException
     *
     * @param wwb               写入书
     * @param twb               模版书
     * @param callerParameters  调用参数
     * @throws Exception 提交异常
     */
    public static void submit(WriteWorkBook wwb, TemplateWorkBook twb, Map callerParameters) throws Exception {
        if (wwb == null || twb == null) {
            return;
        }

        Map mapSharedConnection = new HashMap();

        ESProgressPercent epp = (ESProgressPercent) callerParameters.get(ESProgressPercent.ES_PROCESS_TAG);
        // Progress level 1 is sized by the template's report count, while the loop runs over the
        // write workbook's reports.
        ESProgressPercent.set(epp, (short) 1, true, twb.getReportCount());
        int reportIndex = 0;
        try {
            int reportCount = wwb.getReportCount();
            for (int i = 0; i < reportCount; i++) {
                // Kept outside the loop so the catch block can report which report failed.
                reportIndex = i;
                ESProgressPercent.set(epp, (short) 1, false, i);
                submit(wwb, twb, callerParameters, i, true, mapSharedConnection);
            }
        } catch (WriteSubmitException ex) {
            // Rolls back every connection opened for any report, not only the failing one, so
            // uncommitted writes from earlier reports are undone too.
            Iterator itConnection = mapSharedConnection.entrySet().iterator();
            while (itConnection.hasNext()) {
                Map.Entry<String, Connection> entry = (Map.Entry<String, Connection>) itConnection.next();
                Connection conn = entry.getValue();
                DBUtils.rollback(conn);
            }

            throw new WriteSubmitException("submiter error happens.\n" + ex.getMessage(), ex).setBuiltinFailAndIndex(ex.isBuiltinFail(), reportIndex);
        } finally {
            try {
                // Runs after both success and failure; an exception thrown here replaces any
                // exception already propagating.
                DBUtils.commitConnections(mapSharedConnection);
            } catch (Exception ex) {
                throw new WriteSubmitException("submiter error happens.\n" + ex.getMessage(), ex);
            }
        }
    }
}
