/*
 * Prepares an Excel download for a report session. setContent sets the response headers for xls or
 * xlsx. newExportCollection wraps an exporter, chosen by the request's extype parameter, together
 * with a matching record type. The exporter takes its paper settings from the session's workbook
 * and its format version from the isExcel2003 request parameter, while setContent receives its
 * flag as an argument.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Excel export: extype=simple keeps the original layout, anything else exports page by page;
 * isExcel2003, or a POI without xlsx support, picks xls over xlsx.
 */
public class ExcelOperate extends DefaultOperate {

    @Override
    public void setContent(HttpServletRequest req, HttpServletResponse res, String filename, boolean isExcel2003) {
        // xlsx headers are sent only when the caller does not ask for 2003 and the POI check
        // passes; either condition alone falls back to xls.
        if (isExcel2003 || !ExcelUtils.checkThirdJarSupportPOI()) {
            ExportUtils.setExcelContent(res, filename);
        } else {
            ExportUtils.setExcel2007Content(res, filename);
        }
    }

    public ExportCollection newExportCollection(HttpServletRequest req, HttpServletResponse res, SessionProvider si, String filename) {
        // Only a ReportSessionIDInfor carries a workbook; any other session provider gives null
        // here, and that null is passed on to the paper-setting lookup unchanged.
        ResultWorkBook book = si instanceof ReportSessionIDInfor ? ((ReportSessionIDInfor) si).getWorkBook2Show() : null;
        ExportCollection ec = ExportCollection.create();
        AppExporter exporter;
        // The comparison ignores case, so extype=SIMPLE also selects the layout-preserving
        // exporter; any other value gives the paged exporter.
        if (ComparatorUtils.equalsIgnoreCase("simple", WebUtils.getHTTPRequestParameter(req, "extype"))) {
            exporter = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(book));
            ec.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL);
        } else {
            exporter = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(book));
            ec.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE);
        }
        // The version flag is read from the request parameter here, apart from the POI check that
        // setContent applies.
        exporter.setVersion(WebUtils.getHTTPRequestBoolParameter(req, "isExcel2003"));
        ec.setExporter(exporter);
        return ec;
    }
}
