/*
 * Handles web Excel import. readUpload pulls the raw bytes from a request; those bytes are either
 * turned straight into a workbook or first stashed in SheetDataManager under a session id. Stashed
 * bytes are read again with POI to list sheet names and preview the first rows.
 * customizedDealWithUploadExcel later builds the workbook from them, dropping each sheet's
 * excluded columns. Listing and previewing both return empty results when nothing has been stashed
 * for the session.
 */
package com.fr.write.web.excel;

import com.fr.io.importer.ExcelReportImporter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.stable.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * 网页端导入Excel: 读上传的文件, 暂存, 列出sheet和预览, 转成工作簿.
 */
public class WebExcelUtils {

    /**
     * 预览时最多给出的行数
     */
    private static final int PREVIEW_ROWS = 20;

    private WebExcelUtils() {
    }

    /**
     * 上传的不是可以导入的Excel
     */
    public static class ExcelUploadException extends Exception {
        private static final long serialVersionUID = -1729301874392641245L;

        public ExcelUploadException(String message) {
            super(message);
        }
    }

    /**
     * 请求中上传的文件内容: multipart时取第一个文件, 否则取请求体
     */
    static byte[] readUpload(HttpServletRequest req) throws IOException, ExcelUploadException {
        InputStream in = null;
        String contentType = req.getContentType();
        try {
            // Any multipart content type (checked case-insensitively) reads the first part that
            // has a submitted file name, so parts without one, such as form fields, are skipped;
            // other requests read the raw body.
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                for (Part part : req.getParts()) {
                    if (part.getSubmittedFileName() != null) {
                        in = part.getInputStream();
                        break;
                    }
                }
            } else {
                in = req.getInputStream();
            }
        } catch (javax.servlet.ServletException e) {
            // A servlet parsing failure is reported as an upload error that carries only the
            // message.
            throw new ExcelUploadException(e.getMessage());
        }
        // Reached when a multipart request has no part with a file name.
        if (in == null) {
            throw new ExcelUploadException("No excel file uploaded.");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // An empty body is treated the same as no upload.
        if (out.size() == 0) {
            throw new ExcelUploadException("No excel file uploaded.");
        }
        return out.toByteArray();
    }

    /**
     * 上传的Excel转成工作簿
     */
    public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Reads the upload and converts it at once, without stashing it.
        return toWorkBook(readUpload(req));
    }

    /**
     * 按设置导入: 先用已暂存的Excel(没有时读上传的文件), 去掉设置为不导入的列
     *
     * @param globalParams sessionID: 会话ID, excelConfig: CustomizeExcelConfig
     */
    public static TemplateWorkBook customizedDealWithUploadExcel(HttpServletRequest req, HttpServletResponse res,
                                                                 Map<String, Object> globalParams) throws Exception {
        // The stash takes priority, and the request is read only when nothing is stored for the
        // session. A missing sessionID makes getData return null, which also falls back to the
        // upload.
        byte[] excel = SheetDataManager.getInstance().getData((String) globalParams.get("sessionID"));
        if (excel == null) {
            excel = readUpload(req);
        }
        TemplateWorkBook book = toWorkBook(excel);
        // Without a config the workbook is returned unchanged.
        CustomizeExcelConfig config = (CustomizeExcelConfig) globalParams.get("excelConfig");
        if (config != null) {
            for (int i = 0; i < book.getReportCount(); i++) {
                // Sheets are matched by name; a sheet without settings, or one that is not an
                // ECReport, is left intact.
                CustomizeSheetConfig sheetConfig = config.getConfig(book.getReportName(i));
                Report report = book.getReport(i);
                if (sheetConfig == null || !(report instanceof ECReport)) {
                    continue;
                }
                // The clone stops the sort from reordering the array held by the sheet config.
                int[] exclude = sheetConfig.getExcludeCols().clone();
                Arrays.sort(exclude);
                // Removes from the highest index down so that earlier removals do not shift
                // columns still waiting to be removed. For example, excluding 1 and 3 removes 3
                // first and then 1.
                for (int c = exclude.length - 1; c >= 0; c--) {
                    ((ECReport) report).removeColumn(exclude[c]);
                }
            }
        }
        return book;
    }

    private static TemplateWorkBook toWorkBook(byte[] excel) throws Exception {
        try {
            // Only an IOException becomes an upload error; other exceptions from the importer
            // propagate unchanged.
            return new ExcelReportImporter().generateWorkBookByStream(new ByteArrayInputStream(excel));
        } catch (IOException e) {
            throw new ExcelUploadException(e.getMessage());
        }
    }

    /**
     * 暂存上传的Excel
     */
    public static void cacheTMPExcel(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Replaces any earlier stash under the same session id. With a null sessionID nothing is
        // stored, but the upload is still read.
        SheetDataManager.getInstance().putData(sessionID, readUpload(req));
    }

    /**
     * 暂存的Excel的各sheet名, 没有暂存时为空
     */
    public static String[] getSheetsName(String sessionID) throws IOException {
        byte[] excel = SheetDataManager.getInstance().getData(sessionID);
        if (excel == null) {
            return new String[0];
        }
        // HSSFWorkbook parses only the binary .xls format, so any other content makes this
        // constructor throw.
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(excel));
        String[] names = new String[workbook.getNumberOfSheets()];
        for (int i = 0; i < names.length; i++) {
            names[i] = workbook.getSheetName(i);
        }
        return names;
    }

    /**
     * 暂存的Excel中一个sheet的前几行(显示文字), 用来选择标题行和数据行
     */
    public static JSONObject getExcelConfigBySheet(HttpServletRequest req, HttpServletResponse res, String sessionID, int sheetIndex) throws IOException {
        JSONObject jo = new JSONObject();
        byte[] excel = SheetDataManager.getInstance().getData(sessionID);
        // A missing stash or an out-of-range index returns an empty object with no sheetName or
        // rows keys.
        if (excel == null) {
            return jo;
        }
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(excel));
        if (sheetIndex < 0 || sheetIndex >= workbook.getNumberOfSheets()) {
            return jo;
        }
        Sheet sheet = workbook.getSheetAt(sheetIndex);
        DataFormatter formatter = new DataFormatter();
        JSONArray rows = new JSONArray();
        // Stops after 20 rows, counted from the first physical row. Missing rows still count and
        // appear as empty arrays, so gaps in the sheet keep their place.
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum() && rows.length() < PREVIEW_ROWS; r++) {
            Row row = sheet.getRow(r);
            JSONArray cells = new JSONArray();
            if (row != null) {
                // getLastCellNum is one past the last cell index and -1 for a row without cells,
                // so such a row yields an empty array; blank cells inside a row become empty
                // strings.
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    // DataFormatter returns the text as Excel would display it, applying the
                    // cell's number format.
                    cells.put(cell == null ? StringUtils.EMPTY : formatter.formatCellValue(cell));
                }
            }
            rows.put(cells);
        }
        jo.put("sheetName", workbook.getSheetName(sheetIndex));
        jo.put("rows", rows);
        return jo;
    }
}
