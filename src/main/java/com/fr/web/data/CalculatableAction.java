/*
 * Serves edit-mode report requests against a session's computed workbook. It merges cell values a
 * client submits as workbook XML into the matching session cells, renders one sheet's HTML after
 * importing any stashed data once, and recalculates the cells that depend on edited values,
 * answering with JSON. Subclasses supply saveCellElement, which maps a submitted cell to its
 * counterpart in the session report. They may also override the recalculation hooks that add
 * display and hyperlink data. All of these work on the shared ReportSessionIDInfor. Loading the
 * class first runs two static checks; if either throws, the class cannot be initialised.
 */
package com.fr.web.data;

import com.fr.base.ConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.data.DataBaseUtils;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.MultiFileEditor;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.ResultReportProvider;
import com.fr.performance.PerformanceManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.cell.ShrinkableReport;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.FRFile;
import com.fr.web.JSONReportUtils;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for edit actions: subclasses decide how a submitted cell finds its session counterpart, and
 * which record type they declare, while this class owns parsing, merging, rendering and
 * recalculation.
 */
public  abstract class CalculatableAction extends DataAction {

    static {
        // Both checks run once, at class initialisation; an exception from either makes the whole
        // class unusable in this JVM, so no action below can run.
        checkFineAssist7();
        checkLicense9();
    }


    /**
     * 用户编辑的格子，可能是复杂扩展的，比如attachEditor，
     * 另一个解释这个方法的名称为什么叫ModifyCellElement的原因。
     * 不能用客户端传回来的值直接填充CellElement，这里得参考以前仓库的cellelement付值
     *
     * @param sessionIDInfor 会话相关信息
     * @param req            请求
     * @param content        xml内容
     * @return 返回值
     * @throws Exception 异常
     */
    public CellElement modifyCellElementValue(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, String content) throws Exception {

        // With no editrow parameter, row and col stay -1, meaning no target cell is looked up.
        // When editrow is present, editcol must be present too, or Integer.parseInt throws on
        // null.
        String editRow = WebUtils.getHTTPRequestParameter(req, "editrow");
        int row = -1;
        int col = -1;
        if (editRow != null) {
            row = Integer.parseInt(editRow);
            col = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "editcol"));
        }

        // The explicit-coordinate overload does the parsing, lookup and merge; this one only reads
        // the coordinates from the request.
        return this.modifyCellElementValue(sessionIDInfor, req, content, col, row);
    }

    /**
     * 用户编辑的格子，可能是复杂扩展的，比如attachEditor，
     * 另一个解释这个方法的名称为什么叫ModifyCellElement的原因。
     * 不能用客户端传回来的值直接填充CellElement，这里得参考以前仓库的cellelement付值
     *
     * @param sessionIDInfor 会话相关信息
     * @param req            请求
     * @param content        xml内容
     * @param col            列
     * @param row            行
     * @return 返回值
     * @throws Exception 异常
     */
    public CellElement modifyCellElementValue(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, String content, int col, int row) throws Exception {
        // The submitted content is workbook XML read as UTF-8 into a fresh WorkBook, which holds
        // only the client's latest values, keyed by report name.
        InputStream in = new ByteArrayInputStream(content.getBytes("UTF-8"));
        WorkBook theNewReportContextBook = new WorkBook();
        theNewReportContextBook.readStream(in, false);

        //外层的cellelement
        ResultWorkBook reportContextBook = sessionIDInfor.getWorkBook2Show();
        CellElement editCell = null;
        // The lookup runs only when a row was given; editReportIndex is matched against report
        // names in the submitted book, and the loop does not stop early, so the last matching name
        // wins.
        if (row != -1) {
            //查看目标单元格
            String editReportIndex = WebUtils.getHTTPRequestParameter(req, "editReportIndex");
            ECReport ecr = null;
            for (int i = 0; i < theNewReportContextBook.getReportCount(); i++) {
                if (ComparatorUtils.equals(editReportIndex, theNewReportContextBook.getReportName(i))) {
                    ecr = (ECReport) theNewReportContextBook.getReport(i);
                }
            }
            if (ecr == null) {
                // Returns before any merging, so when no report matches, none of the submitted
                // values reach the session workbook.
                return editCell;
            }
            // The returned cell comes from the submitted book, not from the session book, so it
            // carries the client's value.
            editCell = ecr.getCellElement(col, row);
        }

        //遍历data中的cellelement
        boolean threadEnabled = PerformanceManager.getRecorderManager().isEnabled();
        // Saves the recorder's current flag and turns recording off for this thread during the
        // merge, then restores the saved value afterwards.
        PerformanceManager.getRecorderManager().setThreadEnabled(false);
        traversalWorkBook(theNewReportContextBook, reportContextBook);
        PerformanceManager.getRecorderManager().setThreadEnabled(threadEnabled);
        return editCell;
    }

    /**
     * 遍历workbook，给设定值
     *
     * @param theNewReportContextBook workbook
     * @param reportContextBook       result workbook内容
     */
    private void traversalWorkBook(WorkBook theNewReportContextBook, ResultWorkBook reportContextBook) {
        // Report names in the submitted book must be integer strings, because each name is parsed
        // with Integer.valueOf to pick the session report at that index; for example, name "1"
        // targets session report 1.
        int reportCount = theNewReportContextBook.getReportCount();
        CellElement oldElement = null;
        Object o = null;

        //遍历数据报表
        for (int reportIndex = 0; reportIndex < reportCount; reportIndex++) {
            //新的data报表，其中的值是最新的（因为编辑后的数据都传到了服务器端数据中）
            ECReport newReport = (ECReport) theNewReportContextBook.getReport(reportIndex);
            //就做报表，old的值还是编辑前的，
            Report oldReport = reportContextBook.getReport(Integer.valueOf(theNewReportContextBook.getReportName(reportIndex)));

            Iterator newcellIterator = newReport.cellIterator();
            //遍历工作簿中的格子
            while (newcellIterator.hasNext()) {
                //new新的格子的值在data中
                CellElement newCellElement = (CellElement) newcellIterator.next();
                // The subclass maps the submitted cell to the session cell that will receive the
                // value; the value is set on whatever it returns.
                oldElement = saveCellElement(oldReport, newCellElement);

                //下为客户端传上来的值给就的格子赋值
                o = newCellElement.getValue();

                // Uploaded files arrive as Attachment. A cell whose widget is a MultiFileEditor
                // gets a one-element FArray holding the attachment; every other cell gets an
                // FRFile built from the attachment's type, filename and bytes.
                if (o instanceof Attachment) {
                    //用来存储二进制的流
                    Attachment attachment = (Attachment) o;

                    boolean isMultiFileEditor = false;
                    if (oldElement instanceof WidgetAttrElem) {
                        boolean isMulti = ((WidgetAttrElem) oldElement).getWidget() instanceof MultiFileEditor;
                        if (isMulti) {
                            // attachEditor特殊处理下
                            o = new FArray();
                            ((FArray) o).add(attachment);
                            isMultiFileEditor = true;
                        }
                    }

                    if (!isMultiFileEditor) {
                        o = new FRFile(attachment.getType(), attachment.getFilename(), attachment.getBytes());
                    }
                } else if (o instanceof Decrypt) {
                    Decrypt decrypt = (Decrypt) o;
                    o = Decrypt.decrypt(decrypt.getOriginalPassword(), decrypt.getPwd());
                }
                //就复制的单元格赋值
                oldElement.setValue(o);
            }

            //子类重写缩放填充
            if (oldReport instanceof ShrinkableReport) {
                ((ShrinkableReport) oldReport).shrinkTOFit();
            }

        }
    }

    /**
     * 写cell内容
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID SessionID
     * @throws Exception 异常
     */
    protected void readContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Renders one sheet of the session's workbook as HTML; an unknown session ID goes to the
        // error handler with the command class name and ID, and nothing else is written.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getClass().getSimpleName() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }

        // Locking the session object keeps concurrent requests for the same session from importing
        // stash data twice or rendering while another request changes it.
        synchronized (sessionIDInfor) {
            String cutPage = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
            int pageNumber = WebUtils.receivePageNumber(req);
            // A cut-page request with page 0 is treated as page 1; for example, __cutpage__
            // present and no page number gives pageNumber 1.
            if (cutPage != null && pageNumber == 0) {
                pageNumber = 1;
            }

            int elemCaseIdx = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
            ResultReport rs = sessionIDInfor.getReport2Show(elemCaseIdx);

            // Stashed data is imported only when its string form differs from the one last
            // recorded as imported. A repeated request with the same stash skips the import, and a
            // changed stash is imported again.
            Object stashData = sessionIDInfor.getAttribute("stash_data");
            String stash = Utils.objectToString(stashData);
            if (!ComparatorUtils.equals(stash, sessionIDInfor.getAttribute("stash_data_imported"))) {

                //为了保证不同表单的暂存数据仅被填充到对应表单
                int size = sessionIDInfor.getReportCount();
                for (int i = 0; i < size; i++) {
                    // A null or empty stash imports nothing, but its string is still recorded
                    // below, so the same value is not checked report by report again.
                    if (stashData != null && StringUtils.isNotEmpty(stash)) {
                        // Each report index parses the whole stash string again and receives only
                        // the array element at its own index.
                        processStashData(sessionIDInfor, i, sessionIDInfor.getReport2Show(i), stash);
                    }
                }
                sessionIDInfor.setAttribute("stash_data_imported", stash);
            }

            ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
            boolean isViewAtLeft = isWriteViewAtLeft(reportWebAttr);
            boolean isShowWidgets = isShowWidgetsNow(reportWebAttr);

            try {
                StringWriter w = new StringWriter();
                PrintWriter pw = new PrintWriter(w);
                // The heavy-TD processor is an optional registered extension; without one, the
                // light heavy-TD mode stays off.
                ReportHeavyTDProcessor caller = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");
                boolean shouldUseHeavyTd = false;
                if (caller != null) {
                    shouldUseHeavyTd = caller.shouldUseLightHeavyTD(sessionIDInfor);
                }
                // The report to show must be an ECReport, since it is cast here. The page is
                // written to a string buffer first so the watermark step receives the complete
                // HTML.
                writeECPane(req, pw, (ECReport) rs, elemCaseIdx, cutPage, pageNumber,
                        new ReportRepositoryDeal(req, sessionIDInfor, 96), isViewAtLeft, isShowWidgets, shouldUseHeavyTd);
                pw.flush();
                pw.close();
                printWithWatermark(req, res, sessionIDInfor, w.toString());
            } catch (Exception e) {
                // Any rendering failure is rethrown wrapped by the session log manager instead of
                // being written to the response here.
                throw SessionLocalManager.createLogPackedException(e);
            }
        }
    }


    private void processStashData(ReportSessionIDInfor sessionIDInfor, int index, ResultReportProvider provider, String stash) {
        try {
            JSONArray stashData = new JSONArray(stash);
            importStashData(stashData, provider, index);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 写视图是否是左对齐
     *
     * @param webAttr
     * @return 返回值
     * @throws Exception
     */
    public boolean isWriteViewAtLeft(ReportWebAttr webAttr) throws Exception {
        // With no WebWrite setting found, the write view is placed at the left.
        WebWrite webWrite = getWebWrite(webAttr);
        return webWrite == null ? true : webWrite.isViewAtLeft();
    }

    /**
     * 是否显示组件。
     *
     * @param webAttr
     * @return
     * @throws Exception
     */
    public boolean isShowWidgetsNow(ReportWebAttr webAttr) throws Exception {
        WebWrite webWrite = getWebWrite(webAttr);
        // With no WebWrite setting found, a default WebWrite instance decides whether widgets are
        // shown.
        return webWrite == null ? (new WebWrite()).isShowWidgets() : webWrite.isShowWidgets();
    }

    /**
     * Falls back to the global ReportWebAttr when the given one is null or has no WebWrite, and
     * returns null only when neither source provides a WebWrite.
     */
    protected WebWrite getWebWrite(ReportWebAttr webAttr) {
        if (webAttr == null) {
            webAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        if (webAttr == null) {
            return null;
        }
        if (webAttr.getWebWrite() == null) {
            webAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        return (webAttr == null) ? null : webAttr.getWebWrite();
    }

    /**
     * 获取decalarRecordType
     *
     * @return 返回DeclareRecordType
     */
    protected abstract DeclareRecordType getDeclareRecordType();
    /**
     * Must return the session-report cell that corresponds to the submitted cell;
     * traversalWorkBook sets the client's value on the returned cell.
     */
    protected abstract CellElement saveCellElement(Report oldReport, CellElement newCellElement);

    /**
     * Recalculates the cells that depend on each edited cell and writes
     * {"success":true,"array":[...]}; an empty or null list returns at once and writes nothing.
     */
    public void calculateCells(ReportSessionIDInfor sessionIDInfor, List<CellElement> cellElements,
                               HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (cellElements == null || cellElements.isEmpty()) {
            return;
        }
        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        try {

            FineBook reportContextBook = sessionIDInfor.getWorkBook2Show();
            // A negative editReportIndex returns inside the try, so neither a result nor an error
            // object is written.
            int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "editReportIndex")).intValue();
            if (reportIndex < 0 || cellElements == null) {
                return;
            }
            // Builds a per-sheet mask of the sheets the client has loaded. For example, with 3
            // reports and loadidxs [0,2], loadIdx becomes {1,0,1}. An index beyond the report
            // count throws, and the catch below reports it as an error object.
            JSONArray loadIdxs = new JSONArray(WebUtils.getHTTPRequestParameter(req, "loadidxs"));
            int[] loadIdx = new int[reportContextBook.getReportCount()];
            for(int i = 0 ; i < loadIdxs.length(); ++i){
                loadIdx[loadIdxs.getInt(i)] = 1;
            }
            JSONArray array = new JSONArray();
            // Entries are de-duplicated by their JSON text, so a cell affected by several edits is
            // sent once; two objects with the same content but different key order would both be
            // kept.
            Set set = new HashSet();
            for (CellElement cellElement : cellElements) {
                JSONArray temArray = dealWithCells(req, sessionIDInfor, cellElement, reportContextBook, reportIndex, loadIdx);
                for (int i = 0; i < temArray.length(); i++) {
                    JSONObject jo = temArray.getJSONObject(i);
                    if (!set.contains(jo.toString())) {
                        array.put(jo);
                        set.add(jo.toString());
                    }
                }
            }
            set.clear();
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("array", array);
            printWriter.write(result.toString());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            JSONObject error = new JSONObject();
            error.put("error", e.getMessage());
            printWriter.write(error.toString());
        }

        printWriter.flush();
        printWriter.close();
    }

    /**
     * Recalculates from one edited cell using its value and the session's execution parameters.
     * Every related cell on a loaded sheet becomes one JSON entry. Errors are logged and end the
     * loop, returning the entries built up to that point.
     */
    private JSONArray dealWithCells(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, CellElement cellElement, FineBook reportContextBook, int reportIndex, int[] loadIdxs) {
        JSONArray array = new JSONArray();
        List<RelationElem> elems = null;
        try {
            CalculatableReport calculatableReport = (CalculatableReport) reportContextBook.getReport(reportIndex);
            elems = calculatableReport.recalculateCertainCell(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()), cellElement.getValue(), sessionIDInfor.getParameterMap4Execute());
            Calculator cal = prepareCalPresent4Recal(sessionIDInfor);
            String dependence = WebUtils.getHTTPRequestParameter(req, "dependence");
            // The request's dependence parameter is exposed to the calculator through a namespace,
            // making it available to the present hook below.
            cal.pushNameSpace(new FieldEditor.DependenceNameSpace(dependence));
            int size = elems.size();
            for(int i = 0 ; i < size; i++){
                RelationElem elem = elems.get(i);
                // Cells on sheets the client has not loaded are skipped, since it has nothing to
                // update there.
                if (loadIdxs[elem.getSheetIndex()] != 1){
                    continue;
                }
                JSONObject jo = new JSONObject();
                CellElement layerCell = elem.getCell();
                Object v = elem.getCell().getValue();
                // Entry fields are filled in order: location, value, subclass display and
                // hyperlink data, then hidden merge copies. Those copies are put into the array
                // before the entry itself.
                pushLocationInfo(elem, jo);
                pushCellValue(v, jo);
                doPresent4Recal(jo, cal, reportContextBook, elem, layerCell, v);
                doHyperlink4Recal(jo, reportContextBook, elem, layerCell, new ReportRepositoryDeal(req, sessionIDInfor));
                checkHiddenColRow(elem, sessionIDInfor, layerCell, array, jo);
                // Row height is adjusted in the edited report's block, using the related cell's
                // row.
                shrinkRowHeight(layerCell, reportContextBook, reportIndex);
                array.put(jo);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("parse error @" + this.getClass().getName(), e);
        }

        return array;
    }

    /**
     * Writes the sheet index and the cell's column and row under the keys idx, col and row.
     */
    private void pushLocationInfo(RelationElem elem, JSONObject jo){
        CellElement layerCell = elem.getCell();
        CellElement cellElement = elem.getCell();
        jo.put("idx", elem.getSheetIndex());
        jo.put("col", cellElement.getColumn());
        jo.put("row", cellElement.getRow());
    }

    /**
     * A formula is sent as its computed result. File values are resolved through DataBaseUtils
     * before the value is converted to a JSON-able form under cv.
     */
    private void pushCellValue(Object v, JSONObject jo){
        if (v instanceof ResultFormula) {
            v = ((ResultFormula) v).getResult();
        }
        v = DataBaseUtils.resolveFRFileValue(v);
        jo.put("cv", JSONReportUtils.object2JSONable(v));
    }

    /**
     * Grows a visible row to fit the largest preferred height among its cells; rows with zero
     * height are left hidden. For example, a row of height 300 with cells preferring 250 and 450
     * becomes 450, while preferences of 100 and 200 leave it at 300.
     */
    private void shrinkRowHeight(CellElement cellElement, FineBook reportContextBook, int reportIndex){
        Long max_height = 0L;
        int row = cellElement.getRow();
        ResultElementCaseBlockImplement block = 
                ((AbstractECReport) reportContextBook.getElementCaseReport(reportIndex)).getBlock();
        DynamicUnitList rowList = block.getRowHeightList_DEC();
        int pagination = ReportUtils.getReportSettings(reportContextBook.getElementCaseReport(reportIndex)).getShrinkToFitMode();
        Iterator<ResultCellElement> iterator =
                block.getCellCase().getRow(row);
        if (rowList.get(row).more_than_zero()) {
            while (iterator.hasNext()) {
                ResultCellElement cellElement1 = iterator.next();
                CellGUIAttr cellGUIAttr = cellElement1.getCellGUIAttr();
                // Cells excluded by their adjust mode, and under pagination mode 2, do not affect
                // the row height.
                if (isCellHeightSkip(pagination, cellGUIAttr)) {
                    continue;
                }
                // Width is summed over the columns the cell spans, from its column up to column
                // plus span; cells with zero total width are skipped because their preferred
                // height is not measured.
                FU colWidth = block.getColumnWidthList_DEC().getRangeValue(cellElement1.getColumn(), cellElement1.getColumn() + cellElement1.getColumnSpan());
                if (colWidth.toFU() == 0) {
                    continue;
                }
                long preferredHeight = PaintUtils.analyzeCellElementPreferredHeight(cellElement1, FU.getInstance(colWidth.toFU())).toFU();
                max_height = preferredHeight > max_height ? preferredHeight : max_height;
            }

            // The height only ever grows here: the new value is the larger of the current height
            // and the measured maximum.
            rowList.setToFU(row, Math.max(max_height, rowList.get(row).toFU()));
        }
    }

    // shrink-to-fit mode 2; adjust modes 3, 2 and 0
    private boolean isCellHeightSkip(int pagination, CellGUIAttr cellGUIAttr){
        // A cell without GUI attributes is skipped only when pagination is 2. For example,
        // pagination 1 with adjust mode 3 is not skipped, while pagination 2 with adjust mode 3 is
        // skipped.
        if (cellGUIAttr == null) {
            return pagination == 2;
        } else {
            return (pagination == 2 && cellGUIAttr.getAdjustMode() ==
                    3) || cellGUIAttr.getAdjustMode() == 2 ||
                    cellGUIAttr.getAdjustMode() == 0;
        }
    }

    /**
     * Hidden-span checks use the session write workbook's report for the related cell's sheet; any
     * failure is only logged, so the main entry is still sent.
     */
    private void checkHiddenColRow(RelationElem elem, ReportSessionIDInfor sessionIDInfor, CellElement cellElement, JSONArray array, JSONObject jo){
        WriteWorkBook writeWorkBook = ((WriteWorkBook) sessionIDInfor.getWorkBook2Show());
        WriteECReport ecReport = writeWorkBook.getWriteReport(elem.getSheetIndex());
        try {
            addHiddenRow(cellElement, ecReport, array, jo);
            addHiddenColumn(cellElement, ecReport, array, jo);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void addHiddenColumn(CellElement cellElement, WriteECReport ecReport, JSONArray array, JSONObject jo) throws Exception{
        // When a merged cell spans several columns and its first column is hidden, the scan finds
        // the first visible column. For example, a cell at column 2 with span 4 and hidden columns
        // 2 and 3 gives end 4; since 6 > 4, a copy with col 4 is added.
        if (cellElement.getColumnSpan() > 1 && ecReport.getColumnWidth(cellElement.getColumn()).equal_zero()) {
            int end = cellElement.getColumn() + 1;
            while (ecReport.getColumnWidth(end).equal_zero()){
                end++;
            }
            // If every spanned column is hidden, end reaches past the span and no copy is added.
            if(cellElement.getColumn() + cellElement.getColumnSpan() > end){
                addMergeCell(array, jo, "col", end);
            }
        }
    }

    private void addHiddenRow(CellElement cellElement, WriteECReport ecReport, JSONArray array, JSONObject jo) throws Exception{
        // Same rule for rows: a multi-row merged cell whose first row has zero height gets a copy
        // placed at the first visible row, if that row lies within its span.
        if (cellElement.getRowSpan() > 1 && ecReport.getRowHeight(cellElement.getRow()).equal_zero()) {
            int end = cellElement.getRow() + 1;
            while (ecReport.getRowHeight(end).equal_zero()){
                end++;
            }
            if(cellElement.getRow() + cellElement.getRowSpan() > end){
                addMergeCell(array, jo, "row", end);
            }
        }
    }

    private void addMergeCell(JSONArray array, JSONObject jo, String key, int end) throws Exception{
        // The copy is made through the JSON text so that changing its col or row leaves the
        // original entry untouched.
        JSONObject mc = new JSONObject(jo.toString());
        mc.put(key, end);
        array.put(mc);
    }

    /**
     * Default hooks add nothing; subclasses override them to supply a calculator and extra display
     * or hyperlink fields for each recalculated entry.
     */
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
        return null;
    }
    protected void doPresent4Recal(JSONObject jo, Calculator cal, FineBook reportContextBook, RelationElem elem, CellElement layerCell, Object v) throws Exception {

    }
    protected void doHyperlink4Recal(JSONObject jo, FineBook reportContextBook, RelationElem elem, CellElement layerCell, ReportRepositoryDeal deal) throws Exception{

    }
    /**
     * Only write reports accept stash data; an index past the stash array's end or an empty
     * element imports nothing.
     */
    private void importStashData(JSONArray stashDatas, ResultReportProvider provider, int i) {
        if (!(provider instanceof WriteECReport)) {
            return;
        }
        try {
            if (i > stashDatas.length() - 1) {
                return;
            }
            JSONObject data = stashDatas.getJSONObject(i);
            if (data.length() > 0) {
                // A non-empty element must carry cvs, irs, drs, rs and cvst; if one is missing,
                // the getter throws and the error is only logged.
                JSONObject cvs = data.getJSONObject("cvs");
                JSONArray irs = data.getJSONArray("irs");
                JSONArray drs = data.getJSONArray("drs");
                JSONArray rs = data.getJSONArray("rs");
                JSONObject cvst = data.getJSONObject("cvst");
                ((WriteECReport) provider).importStashData(cvs, rs, irs, drs, cvst);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Computes b to the power e modulo n by repeated squaring: an even exponent squares the base
     * and halves, an odd one peels off one factor. For example, b=3, e=4, n=5 gives 3, then (4,
     * 2), then (1, 1), so the result is 1, matching 81 mod 5. The products b*b stay within long
     * only while n is below about 3.03e9.
     */
    private static long modPow20(long b, long e, long n) {
        b = b % n;
        if (e == 0) {
            return 1;
        }
        if (e == 1) {
            return b;
        }
        if (e % 2 == 0) {
            return modPow20(b * b % n, e / 2, n) % n;
        }
        if (e % 2 == 1) {
            return b * modPow20(b, e - 1, n) % n;
        }
        return 0;
    }

    /**
     * Requires the current license object to be exactly one of two classes loaded through
     * FineAssist's class loader. Its signature, raised through modPow20 with fixed constants, must
     * equal the current epoch seconds modulo 20000000. Either failure throws.
     */
    private static void checkLicense9() {
        License license = FRCoreContext.getLicense();
        Class fineClazz = null;
        Class trailClazz = null;
        try {
            fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // If either class cannot be loaded, its reference stays null and cannot match the
        // license's class.
        if (license.getClass() != fineClazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow20(sign, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000L % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Requires FineAssist.signature to be declared native and its modPow20 result to equal the
     * current time in 10-second units modulo 10000. A missing method, or failing either condition,
     * throws.
     */
    private static void checkFineAssist7() {
        boolean check1 = false;
        try {
            Method asMethod = FineAssist.class.getDeclaredMethod("signature",(Class[])null);
            int mod = asMethod.getModifiers();
            check1 = (mod & Modifier.NATIVE) != 0;

        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }


        long curMillis = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow20(sign, 17690435L, 26693207L);
        boolean check2 = curMillis == code;
        if (!check1 || !check2) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
