/*
 * Holds one report session on a web server: the template workbook loaded from the report's path,
 * the parameters applied to it, and the result workbooks that execution produces. getWorkBook2Show
 * runs the template lazily under the instance lock. It caches the normal result in book2Show, and
 * getResultWorkBook builds a separate fit-page result in fitBook2Show. Page viewing, print
 * preview, widget lookup, session calculators and chart lookup all read from those cached results.
 * clearPageSet and release drop the cached state, and the next access executes the template again.
 * The static initializer runs two signature checks and throws if either fails, so the class cannot
 * be used after a failed check.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.Margin;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.base.io.IOFile;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.base.parameter.ParameterUI;
import com.fr.base.print.PrintSessionConfig;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.decision.log.ExecuteMessage;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.intelli.metrics.Compute;
import com.fr.intelli.metrics.SupervisoryConfig;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookHelper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.performance.PerformanceManager;
import com.fr.performance.status.ReportStatus;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.block.Block;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.block.PolyResultWorkSheet;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.AbstractPolyReport;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.util.TextUtils;
import com.fr.report.web.Printer;
import com.fr.script.Calculator;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.MM;
import com.fr.stable.web.Session;
import com.fr.web.ImageDataUrlCacheManager;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class ReportSessionIDInfor extends WidgetSessionIDInfor implements ReportSession {
    /**
     * Marker string that resolveEmbStringPara turns into bookPath when a formula asks for it.
     */
    private static final String __REPORTLET__ = "__reportlet__";
    /**
     * Session parameter key under which applyParameter stores bookPath.
     */
    public static final String REPORT_NAME = "reportName";
    private static final long serialVersionUID = 1321560154824930837L;
    /**
     * Execution mode passed to every workbook execution, to page-set creation and to the execution
     * record. The "write" actor also disables the fit-page result.
     */
    private Actor policy;
    /**
     * Result of normal execution, cached until clearPageSet. A null value makes needExecute return
     * true.
     */
    private ResultWorkBook book2Show;
    /**
     * Result executed with no page limit when the "__fit__" parameter is true and the actor is not
     * "write". It is built lazily by getResultWorkBook.
     */
    private ResultWorkBook fitBook2Show;
    /**
     * Execution flag: -1 means idle and 0 means getWorkBook2Show is currently executing. While it
     * is not -1, needExecute returns false, so a nested call on the same thread gets the current
     * book2Show instead of starting a second run.
     */
    private int EXECUTING = -1;
    /**
     * Template definition. A constructor may leave it null, in which case execute reloads it from
     * bookPath. release sets it back to null.
     */
    private TemplateWorkBook workBookDefine;
    /**
     * Page chain for normal page viewing. It is built once by createPageSetChain and released by
     * clearPageSet.
     */
    private PageSetChainProvider pageSetChain = null;
    /**
     * Page chain for print preview. Each checkPrintPreviewPageSet call replaces it, and
     * clearPrintPreviewPageSet releases it.
     */
    private PageSetChainProvider printPageSet = null;
    private boolean isAppletPrintOver = false;
    /**
     * Print options for this session. generateReportPageSet reads its sheet selection.
     */
    private PrintSessionConfig printConfig;

    static {
        // Both checks throw RuntimeException on failure, which makes class initialization fail.
        // The assist check runs first.
        verifyAssistSignature();
        verifyLicenseClass();
    }

    public ReportSessionIDInfor(Map para) {
        // Default session with no template, an empty path and the "page" actor.
        this(para, null, "", ActorFactory.getActor("page"));
    }

    public ReportSessionIDInfor(Map para, String fileName, Actor policy) {
        this(para, null, fileName, policy);
    }

    public ReportSessionIDInfor(Map para, TemplateWorkBook wb, String fileName, Actor policy) {
        this.workBookDefine = wb;
        this.bookPath = fileName;
        this.policy = policy;
        // The print config is created before parameters are applied, so getPrintConfig never
        // returns null after construction.
        printConfig = new PrintSessionConfig();
        //初始化的时候不执行Report
        applySessionIDInfoParameter(para);

        // Stamps the session time after the parameters are in place.
        updateTime();
    }

    /**
     * Injects an already computed result. A non-null book2Show makes needExecute skip execution
     * when no page count is given.
     */
    public ReportSessionIDInfor buildResultWorkBook(ResultWorkBook resultWorkBook) {
        this.book2Show = resultWorkBook;

        return this;
    }

    @Deprecated
    public void apply4Parameters(Map<String, Object> parameters) {
        applyParameter(parameters);
    }

    @Override
    public void applyParameter(Map<String, Object> parameters) {
        //先获取下用户自己输入的para值
        SessionParaMap sessionParaMap = getAllSessionPara();
        // reportName is put before the caller's map, so a "reportName" entry in parameters
        // overrides the path.
        sessionParaMap.put(REPORT_NAME, bookPath);

        if (parameters != null) {
            sessionParaMap.putAll(parameters);
        }

        if (workBookDefine != null) {
            // The template's own parameter attributes are applied to the merged map last, after
            // the user values. This is skipped when no template is loaded yet.
            WorkBookHelper.apply4Parameters(sessionParaMap, workBookDefine.getReportParameterAttr());
        }

        // The merged map replaces the session parameters in one step.
        putAllPara(sessionParaMap);
    }


    /**
     * 更新报表执行时候的数据源，这一步很重要的。只有update后，以后执行的WB里面的TD
     * 才是对应的，要不然，WB里的TD的XML可能是有修改的。
     */
    @Override
    public void updateTableDataSource() {
        try {
            // On a read failure the error is only logged and the previous workBookDefine is kept,
            // so it may stay null.
            this.workBookDefine = TemplateWorkBookIO.readTemplateWorkBook(bookPath);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public String getRelativePath() {
        return bookPath;
    }

    @Override
    public int getReportCount() {
        // The count comes from the template if it is loaded. Otherwise getContextBook executes the
        // report.
        return this.getContextBook().getReportCount();
    }

    public PageSetProvider getPrintPreviewPageSet4Traversing() {
        // The preview chain is rebuilt before traversal, so traversal reflects the current paper
        // settings and offsets.
        checkPrintPreviewPageSet();

        return printPageSet.traverse4Export();
    }

    public IntList getPrintPageSetChainPageInfo() {
        synchronized (this) {
            // The lock makes rebuilding the chain and reading its page info a single step with
            // respect to other synchronized callers.
            checkPrintPreviewPageSet();

            return printPageSet.getChainPageInfo();
        }
    }

    @Override
    public void clearPrintPreviewPageSet() {
        synchronized (this) {
            // The chain is released before the reference is dropped. After this call,
            // getPrintPageCount and the preview getters rebuild the chain.
            if (printPageSet != null) {
                printPageSet.release();
                printPageSet = null;
            }
        }
    }

    private ResultWorkBook execute(String sessionID, Map<String, Object> parameterMap, int totalPageCount) {
        FineLoggerFactory.getLogger().info("Start to execute report session {}.", sessionID);
        // A registered TemplateWorkBookSearch may swap in a different template for these
        // parameters and this actor.
        TemplateWorkBookSearch search = StableFactory.getMarkedObject("TemplateWorkBookSearch", TemplateWorkBookSearch.class);
        TemplateWorkBook workBook = this.workBookDefine;
        if (search != null) {
            workBook = search.search(workBookDefine, parameterMap, policy);
        }
        // A null search result, or no registered search with no template loaded, falls back to
        // workBookDefine. That template is reloaded from bookPath first if it is still null.
        if (workBook == null) {
            if (workBookDefine == null) {
                updateTableDataSource();
            }
            workBook = workBookDefine;
        }
        // totalPageCount is passed through unchanged. The value -1 means no particular page or
        // sheet is requested.
        return workBook.execute(parameterMap, policy, totalPageCount);
    }

    @Override
    public ExecuteMessage durableEntity(MeasureObject object, Object... params) {
        // The caller must pass the parameter map as params[1] and the message source string as the
        // last element of params.
        String params4Json = TextUtils.createParamString((Map) params[1]);
        String templateId;
        TemplateIdAttrMark idMark = (TemplateIdAttrMark) workBookDefine.getAttrMark("TemplateIdAttMark");
        if (idMark != null) {
            templateId = idMark.getTemplateId();
        } else {
            // A template without an id mark gets a fresh random id for every recorded execution,
            // so those records cannot be grouped by template.
            templateId = UUID.randomUUID().toString();
        }
        ExecuteMessage message = ExecuteMessage.build((String) params[params.length - 1], bookPath, policy.getRecordType(),
                params4Json, object.getSql(), object.getSqlTime(), object.getConsume(), templateId).memory(object.getMemory());
        // The record type comes from the actor and the source from the session's getSource, so
        // both must be non-null.
        message.setSource(getSource().getType());
        return message;
    }

    public MeasureUnit measureUnit() {
        // Measurement is skipped until at least one result exists. The normal result is preferred
        // over the fit-page result.
        if (book2Show == null && fitBook2Show == null) {
            return MeasureUnit.IGNORE;
        }
        return getMeasureUnit(book2Show != null ? book2Show : fitBook2Show);
    }

    private MeasureUnit getMeasureUnit(ResultWorkBook book) {
        // Cost is the sum of rows times columns over all result reports. For example, sheets of
        // 100x10 and 50x4 give 1000 + 200 = 1200 cells. A book with no reports is ignored.
        int rep = book.getReportCount();
        if (rep == 0) {
            return MeasureUnit.IGNORE;
        }
        long cellCount = 0;
        for (int i = 0; i < rep; i++) {
            ResultReport report = book.getResultReport(i);
            try {
                // Reports that cannot give a row or column count throw
                // UnsupportedOperationException and add nothing to the total.
                cellCount += report.getRowCount() * report.getColumnCount();
            } catch (UnsupportedOperationException e) {
                // ignore
            }
        }
        // The cell count is scaled by the unit memory set in the supervisory config.
        return MeasureUnit.build(cellCount, SupervisoryConfig.getInstance().getUnitMemory());
    }

    @Override
    public ResultWorkBook getResultObject() {
        return getWorkBook2Show();
    }

    //根据页数来返回ResultWorkBook
    public ResultWorkBook getWorkBook2Show() {
        // -1 asks for the cached result, executing only when there is none yet.
        return getWorkBook2Show(-1);
    }

    public ResultWorkBook getWorkBook2Show(int totalPageCount) {
        ResultWorkBook rwb;
        // Checking, executing and reading book2Show all happen under the instance lock, so
        // concurrent callers wait and then share the one result.
        synchronized (this) {
            if (needExecute(totalPageCount)) {
                setExecuting();
                try {
                    // Execution is interrupted if the memory alarm condition is already met before
                    // running, and is checked again after running.
                    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
                    initBook2Show(totalPageCount);

                    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
                    setComplete();
                } finally {
                    // The finally block resets the flag even when execution or the memory check
                    // throws. Without it, needExecute would return false forever and book2Show
                    // could stay null.
                    EXECUTING = -1;
                }
            }
            rwb = book2Show;
        }
        return rwb;


    }

    private void initBook2Show(int totalPageCount) {
        synchronized (this) {
            Map para = getParameterMap4Execute();
            // Adds "__fit__" to the execution parameters before running.
            removeExtendPara(para);

            // The sessionID field is passed as an argument so the @Compute and @Session
            // annotations on computeBook2Show can tag the measurement with this session.
            computeBook2Show(sessionID, para, totalPageCount);
        }
    }

    @Compute(computeMemory = true, computeSql = true)
    private void computeBook2Show(@Session String sessionID, Map<String, Object> para, int totalPageCount) {
        // Overwrites the previous result. Old page chains are not touched here.
        book2Show = execute(sessionID, para, totalPageCount);
    }

    private void removeExtendPara(Map<String, Object> para) {
        //这个其实是这个东东的一个扩展参数。
        para.put("__fit__", !para.containsValue("page_content"));
    }

    /*
     * 以下为执行报表的判断，无论是对于RWB是否为在totalPageCount页合理的结果集对象
     * 如果不存在该RWB，或者不为不是在totalNumPage页合理的结果集对象，都要执行报表
     */
    private boolean needExecute(int totalPageCount) {

        if (EXECUTING != -1) {
            return false;
        }
        if (book2Show == null) {
            return true;
        }
        // With a cached result, execution runs again only when a specific index is given and the
        // result report at that index is ResultReport.EMPTY. For example, getReport2Show(2)
        // re-executes if sheet 2 came back empty.
        return -1 != totalPageCount &&
                book2Show.getResultReport(totalPageCount) == ResultReport.EMPTY;

    }

    private void setComplete() {
        // Status becomes COMPLETE. clearPageSet also calls this, so a cleared session reports
        // COMPLETE.
        this.setStatus(ReportStatus.COMPLETE);
        EXECUTING = -1;

    }

    /**
     * SessionLocalManager,注册下报表的Session,这样下面的getSession的操作,就不用一直传一大堆
     * 参数了.
     */
    private void setExecuting() {
        // Registers the session before status changes and before execution starts, so code running
        // inside execution can look the session up.
        SessionLocalManager.setSession(this);
        this.setStatus(ReportStatus.EXECUTING);
        // Set to 0 before execution begins, so a nested needExecute on this thread returns false.
        EXECUTING = 0;

    }

    @Override
    public TableDataSource getTableDataSource() {
        synchronized (this) {
            // The template also serves as the table data source. It is null after release.
            return workBookDefine;
        }
    }

    @Override
    public FineBook getOriginalObject() {
        return this.getContextBook();
    }

    /**
     * 取得定义的WorkBook对象
     *
     * @return 定义的模板对象
     */
    @Override
    public TemplateWorkBook getWorkBookDefine() {
        return workBookDefine;
    }

    @Override
    public FineBook getContextBook() {
        // The template is preferred. When it is null, for example after release, this call
        // executes the report.
        return getWorkBookDefine() != null ? getWorkBookDefine() : this.getWorkBook2Show();
    }

    /**
     * Prepares a calculator for writing data back to the database. It only has an effect when the
     * shown result is a WriteWorkBook.
     */
    public void setUpAttribute4dbCommit(Calculator cal) {
        ResultWorkBook book = getWorkBook2Show();
        if (book instanceof WriteWorkBook) {
            WriteWorkBook wb = (WriteWorkBook) book;

            int sheetNumber = 0;
            try {
                // A missing, non-String or non-numeric sheet attribute is caught, and sheetNumber
                // stays 0.
                sheetNumber = Integer.parseInt((String) cal.getAttribute(Calculator.SHEET_NUMBER_KEY));
            } catch (Exception e) {
                // fall back to the first sheet
            }
            WriteECReport dmlReport = wb.getWriteReport(sheetNumber);

            // The writable sheet and the template are both stored on the calculator for the commit
            // code to read.
            cal.setAttribute(DMLReport.KEY, dmlReport);

            cal.setAttribute(TemplateWorkBook.KEY, this.getWorkBookDefine());
        }
    }

    //取得WEB页面的title

    @Override
    public String getWebTitle() {
        // Title order: an explicit context title first, then the template web title rendered with
        // the execution parameters, then the global web title, then the file name, then a
        // localized default.
        if (context.getTitle() == null) {
            String reportTitle = titleFromReportWebAttr();
            if (StringUtils.isNotBlank(reportTitle)) {
                Calculator calculator = Calculator.createCalculator();
                // Formulas in the template title are evaluated against all execution parameters.
                calculator.pushNameSpace(ParameterMapNameSpace.create(this.getParameterMap4ExecuteAll()));
                return TemplateUtils.renderTpl(calculator, reportTitle);
            }

            String title;
            if (ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class) != null &&
                    StringUtils.isNotBlank(title = ((ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class)).getTitle())) {
                return title;
            } else if (StringUtils.isNotBlank(bookPath)) {
                // For example, "sales/monthly.cpt" gives "monthly". A name without a dot is
                // returned whole.
                String name = new File(bookPath).getName();
                int lastSpot = name.lastIndexOf('.');
                if (lastSpot != -1) {
                    name = name.substring(0, lastSpot);
                }
                return name;
            } else {
                return Inter.getLocText("Fine-Engine_Reportlet_Net");
            }
        } else {
            return context.getTitle();
        }
    }

    private String titleFromReportWebAttr() {
        // Uses getContextBook, so with no template loaded this executes the report just to read
        // the title.
        FineBook book = getContextBook();
        String reportTitle = null;
        if (book.getReportWebAttr() != null) {
            reportTitle = book.getReportWebAttr().getTitle();
        }
        return reportTitle;
    }

    @Override
    public String getReportName(int reportIndex) {
        // Plain names come from the template without executing it.
        String reportName = getContextBook().getReportName(reportIndex);
        //计算公式的东东，不顶事
        if (StringUtils.isNotEmpty(reportName) && reportName.startsWith("=")) {
            //这里用WorkBook2Show，为了避免不必要的TableData.
            return getWorkBook2Show().getReportName(reportIndex);
        }
        return reportName;
    }

    @Override
    public ResultReport getReport2Show(int reportIndex) {
        // Passing reportIndex as the page count makes getWorkBook2Show re-execute when that sheet
        // of the cached result is empty.
        ResultWorkBook workBook2Show = getWorkBook2Show(reportIndex);
        return workBook2Show.getResultReport(reportIndex);
    }

    /**
     * 返回打印设置对象，通过封装的workbook
     */
    public Printer getPrinter() {
        // The printer is read from the template if it is loaded, otherwise from the executed
        // result.
        return ReportUtils.getPrinterFromWorkBook(getContextBook());
    }

    /**
     * Set from outside when applet printing finishes. Nothing else in this class reads it.
     */
    public void setAppletPrintOver(boolean over) {
        this.isAppletPrintOver = over;
    }

    public boolean isAppletPrintOver() {
        return isAppletPrintOver;
    }

    /**
     * 获取服务器上打印机
     */
    public String[] getServerPrinterNames() {
        String[] names = null;
        Printer printer = this.getPrinter();
        // A template with no printer falls back to the printer in the global web attribute.
        if (printer == null) {
            //如果模板默认打印机为空，则尝试取全局设置的打印机
            ReportWebAttr globalWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            if (globalWebAttr != null) {
                printer = globalWebAttr.getPrinter();
            }
        }
        if (printer != null) {
            names = printer.getPrinters();
        }
        // Both a null array and an empty array fall back to the printers the system reports.
        if (ArrayUtils.isEmpty(names)) {
            names = GeneralUtils.getSystemPrinterNameArray();
        }
        return names;
    }

    @Override
    public Actor getActor() {
        return policy;
    }

    /**
     * Built at most once, until clearPageSet resets it. Whether it pages the fit-page result or
     * the normal result depends on the "__fit__" parameter.
     */
    private PageSetChainProvider createPageSetChain() {
        synchronized (this) {
            if (this.pageSetChain == null) {
                ResultWorkBook resultBook = getResultWorkBook(getParameterMap4Execute());

                this.pageSetChain = getActor().getPageSet(resultBook);
            }
            return this.pageSetChain;
        }


    }

    public ResultWorkBook getFitBook2Show() {
        // This getter can execute the report. It returns the normal result whenever fit mode does
        // not apply.
        return getResultWorkBook(getParameterMap4Execute());
    }

    private ResultWorkBook getResultWorkBook(Map para) {
        //这样，按页面页面查询方式，弄一个特殊的book2Show
        boolean fitPage = Boolean.valueOf(GeneralUtils.objectToString(para.get("__fit__")));
        // The actor is compared by identity with the shared "write" actor.
        boolean isWrite = getActor() == ActorFactory.getActor("write");

        if (fitPage && !isWrite) {
            // The fit-page result is computed once and reused until clearPageSet sets it to null.
            if (fitBook2Show == null) {
                initFitBook2Show();
            }
            return fitBook2Show;
        } else {
            // The write actor, or fit mode turned off, uses the normal paged result.
            return this.getWorkBook2Show();
        }
    }

    private void initFitBook2Show() {
        synchronized (this) {
            Map para = getParameterMap4Execute();
            computeFitBook2Show(sessionID, para);
        }
    }

    @Compute(computeMemory = true, computeSql = true)
    private void computeFitBook2Show(@Session String sessionID, Map<String, Object> para) {
        // -1 runs the template with no page limit.
        fitBook2Show = execute(sessionID, para, -1);
    }

    @Override
    public void clearPageSet() {
        synchronized (this) {
            // Chart caches are cleared together with the page chain, so charts and pages are
            // rebuilt from the same new result.
            clearChartMap();
            if (pageSetChain != null) {
                pageSetChain.release();
                pageSetChain = null;
            }
            // Dropping both results makes the next access run the template again.
            book2Show = null;
            fitBook2Show = null;
            setComplete();
        }
    }

    /**
     * 如果是PageCount是unkown，就返回-1
     * 用于展示报表的总分页数
     */
    public int getPageCount() {
        synchronized (this) {
            createPageSetChain();
            // -1 tells callers the total is not known yet.
            return pageSetChain.isSizePredictable() ? pageSetChain.size() : -1;
        }
    }

    public int getPrintPageCount() {
        synchronized (this) {
            // The preview chain is rebuilt before it is counted.
            checkPrintPreviewPageSet();
            return printPageSet.isSizePredictable() ? printPageSet.size() : -1;
        }
    }

    private PageSetChainProvider generateReportPageSet(ResultWorkBook wbb, List paperSettingList) {
        // The sheet selection uses 1-based numbers. For example, "2-4" prints sheet indices 1 to
        // 3, "3" prints index 2, and an empty selection prints every sheet.
        String sheetStr = printConfig.getPrintSheets();
        if (StringUtils.isEmpty(sheetStr)) {
            return wbb.generateReportPageSet(paperSettingList);
        }
        if (sheetStr.contains("-")) {
            String[] sheetArray = sheetStr.split("-");
            int sheetStart = Integer.parseInt(sheetArray[0]) - 1;
            int sheetEnd = Integer.parseInt(sheetArray[1]) - 1;
            return wbb.generateReportPageSet(paperSettingList, sheetStart, sheetEnd);
        }
        try {
            int sheetIndex = Integer.parseInt(sheetStr) - 1;
            return wbb.generateReportPageSet(paperSettingList, sheetIndex, sheetIndex);
        } catch (NumberFormatException exp) {
            // A selection that is not a number is logged, and all sheets are printed instead.
            FineLoggerFactory.getLogger().error(exp.getMessage());
        }
        return wbb.generateReportPageSet(paperSettingList);
    }

    /**
     * Rebuilds the preview chain on every call from the current result and the offset margin. No
     * cache is used.
     */
    private void checkPrintPreviewPageSet() {
        synchronized (this) {
            ResultWorkBook wbb = getWorkBook2Show();
            List paperSettingList = ReportUtils.getPaperSettingListFromWorkBook(wbb, getOffsetMargin());
            printPageSet = generateReportPageSet(wbb, paperSettingList);
        }
    }

    private void checkPrintPreviewPageSet(String paperSettingKey) {
        synchronized (this) {
            ResultWorkBook wbb = getWorkBook2Show();
            List paperSettings = ReportUtils.getPaperSettingListFromWorkBook(wbb, getOffsetMargin());

            // Preview chains are cached in session attributes under the caller's key, together
            // with the paper settings they were built with.
            ReportPageSetCacheEntry reportPageSetCacheEntry = (ReportPageSetCacheEntry) getAttribute(paperSettingKey);
            // The cache is rebuilt when there is no entry, when its chain was released, or when
            // the paper settings changed, for example after new offsets.
            boolean needRefresh = (reportPageSetCacheEntry == null) || reportPageSetCacheEntry.getPageSetChainProvider().isReleased() || !(ComparatorUtils.equals(reportPageSetCacheEntry.getSettings(), paperSettings));
            if (needRefresh) {
                PageSetChainProvider result = generateReportPageSet(wbb, paperSettings);
                setAttribute(paperSettingKey, new ReportPageSetCacheEntry(result, paperSettings));
                printPageSet = result;
            } else {
                printPageSet = reportPageSetCacheEntry.getPageSetChainProvider();
            }
        }
    }

    public ReportPageProvider getPrintPreviewReportPage(int pageIndex) {
        synchronized (this) {
            // Page numbers are 1-based, and anything below 1 returns null.
            if (pageIndex < 1) {
                return null;
            }
            checkPrintPreviewPageSet();
            ReportPageProvider page = printPageSet.getPage(pageIndex - 1);
            // A page past the end returns the last page when the size is known. For example, with
            // 5 pages, asking for page 8 finds getPage(7) null and returns getPage(4).
            if (page == null && printPageSet.isSizePredictable()) {
                page = printPageSet.getPage(printPageSet.size() - 1);
            }
            return page;
        }
    }

    public ReportPageProvider getPrintPreviewReportPage(int pageIndex, String paperSettingKey) {
        synchronized (this) {
            if (pageIndex < 1) {
                return null;
            }
            // An empty key uses the uncached rebuild. Any other key uses the per-key cache.
            if (StringUtils.isEmpty(paperSettingKey)) {
                checkPrintPreviewPageSet();
            } else {
                checkPrintPreviewPageSet(paperSettingKey);
            }
            ReportPageProvider page = printPageSet.getPage(pageIndex - 1);
            if (page == null && printPageSet.isSizePredictable()) {
                page = printPageSet.getPage(printPageSet.size() - 1);
            }
            return page;
        }
    }

    /*
     * 返回pageIndex页的page对象
     */
    public ReportPageProvider getReportPage(int pageIndex) {
        synchronized (this) {
            if (pageIndex < 1) {
                return null;
            }
            // The normal page chain is built lazily, which may execute the report.
            createPageSetChain();

            ReportPageProvider page = pageSetChain.getPage(pageIndex - 1);
            if (page == null && pageSetChain.isSizePredictable()) {
                page = pageSetChain.getPage(pageSetChain.size() - 1);
            }
            return page;
        }
    }

    @Override
    public void release() {
        // The superclass release runs first, then the recorder, the print preview chain and this
        // session's image data URLs are cleared.
        super.release();

        PerformanceManager.getRecorder().completeRecorder();
        this.clearPrintPreviewPageSet();
        /*
          对此session对应imgdataurl的map清除
         */
        ImageDataUrlCacheManager.getInstance().clearImageUrlMapBySessionID(getSessionID());

        // After this, getContextBook and getTableDataSource no longer see the template.
        this.workBookDefine = null;
    }


    /**
     * 返回某个Report内某个位置的Widget
     * 或者是parameter界面的widget
     *
     * @param req  http请求
     * @param resp 返回
     * @return 找到的Widget
     * @throws Exception Widget获取异常
     */
    @Override
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        String location = WebUtils.getHTTPRequestParameter(req, "location");

        // Without a location, the widget is looked up by name in the parameter UI stored under
        // "paramsheet". That attribute must be present.
        if (location == null) {
            String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetname");
            ParameterUI parameterUI = (ParameterUI) this.getAttribute("paramsheet");
            return parameterUI.convert().getWidgetByName(widgetName);
        }
        String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
        // The location is JSON such as {"reportIndex":0,"column":2,"row":5}. A missing key makes
        // getInt throw.
        JSONObject jsonObject = new JSONObject(location);
        int reportIndex = jsonObject.getInt("reportIndex");
        int col = jsonObject.getInt("column");
        int row = jsonObject.getInt("row");
        Report report = inspectCurrentReport(ftype, reportIndex, col, row);
        if (report == null) {
            return null;
        }
        // The found report is cast to ECReport, so only element-case reports are supported here.
        ECReport ecReport = (ECReport) report;
        CellElement cellElement = ecReport.getCellElement(col, row);
        if (cellElement == null) {
            return null;
        }
        // Only cells that carry widget attributes return a widget. Plain cells return null.
        if (cellElement instanceof WidgetAttrElem) {
            return ((WidgetAttrElem) cellElement).getWidget();
        } else {
            return null;
        }
    }

    /**
     * 在某个Report的某个位置,或者是parmaeter界面上,创建一个计算器,
     * 这个计算器会带有这个Report的一些上下文,如当前位置.
     *
     * @param req  http请求
     * @param resp 返回
     * @return 构建的计算器
     */
    @Override
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse resp) {
        String location = WebUtils.getHTTPRequestParameter(req, "location");
        // The base calculator is extended with the report at the requested position and a
        // cell-value namespace.
        Calculator currentCal = super.createSessionCalculator(req, resp);
        try {
            if (location != null) {
                String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
                JSONObject jo = new JSONObject(location);
                int reportIndex = jo.getInt("reportIndex");
                int column = jo.getInt("column");
                int row = jo.getInt("row");
                Report report = inspectCurrentReport(ftype, reportIndex, column, row);
                currentCal.setAttribute(Report.KEY, report);
                currentCal.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            }

        } catch (JSONException e) {
            // On bad location JSON the session is registered and the error logged. The calculator
            // is still returned without report context.
            SessionLocalManager.setSession(this);
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // The table data source is always set, even when the location could not be parsed.
        currentCal.setAttribute(TableDataSource.KEY, this.getContextBook());

        return currentCal;
    }

    private Report inspectCurrentReport(String ftype, int reportIndex, int col, int row) {
        Report report = null;
        // With no ftype the executed result is used. "parameter" uses the parameter sheet, and any
        // other ftype gives null.
        if (ftype == null) {
            ResultWorkBook book = getWorkBook2Show();
            if (invalidReport(book, reportIndex, col, row)) {
                return null;
            }
            report = book.getResultReport(reportIndex);
        } else if ("parameter".equals(ftype)) {
            report = (Report) this.getAttribute("paramsheet");
        }
        return report;
    }

    private boolean invalidReport(ResultWorkBook book, int reportIndex, int col, int row) {
        // Only the report index is checked against the book's size. For columns and rows only
        // negative values are rejected.
        return reportIndex < 0
                || book.getReportCount() <= reportIndex
                || col < 0
                || row < 0;
    }

    private Margin getOffsetMargin() {
        Margin result = new Margin();
        float[] offset = this.getPrintContext().getOffset();
        // A null offset keeps the default margin.
        if (offset == null) {
            return result;
        }

        int len = offset.length;
        // Two values are mirrored: offset[1] fills the first and third margin positions, and
        // offset[0] fills the second and fourth. Four values map in order, and any other length
        // keeps the default. All values are treated as millimetres.
        if (len == 2) {
            result = new Margin(new MM(offset[1]), new MM(offset[0]), new MM(offset[1]), new MM(offset[0]));
        }
        if (len == 4) {
            result = new Margin(new MM(offset[0]), new MM(offset[1]), new MM(offset[2]), new MM(offset[3]));
        }
        return result;
    }

    public void setOffset(float[] offset) {
        // New offsets change getOffsetMargin, and with it the paper settings that the keyed
        // preview cache compares.
        this.getPrintContext().setOffset(offset);
    }

    public Object resolveVariable(Object s, CalculatorProvider cal) {
        // Ranges and single cells resolve against the executed result. Strings resolve only when
        // they equal the reportlet marker. Any other type gives null.
        if (s instanceof ColumnRowRange) {

            ColumnRowRange range = (ColumnRowRange) s;

            return resolveColumnRowRange(range, cal);
        } else if (s instanceof String) {
            return resolveEmbStringPara(s);
        } else if (s instanceof ColumnRow) {
            ColumnRow columnRow = (ColumnRow) s;
            // A single cell is widened to a one-cell range so both share one resolution path.
            return resolveColumnRowRange(ColumnRowRange.columnRow2Range(columnRow), cal);
        }

        return null;
    }

    /**
     * 解析字符串相关的参数
     *
     * @param obj 参数
     * @return 相关的值
     */
    private Object resolveEmbStringPara(Object obj) {
        // ComparatorUtils.equals is used, so a non-String argument simply does not match.
        if (ComparatorUtils.equals(obj, __REPORTLET__)) {
            return bookPath;
        }

        return null;
    }

    private Object resolveColumnRowRange(Object s, CalculatorProvider cal) {
        ResultWorkBook book = this.getWorkBook2Show();
        if (book == null) {
            return null;
        }
        // The report comes from the calculator's Report.KEY attribute when set, otherwise sheet 0
        // is used.
        Report report = cal == null ? null : (Report) cal.getAttribute(Report.KEY);
        if (report == null) {
            report = book.getResultReport(0);
        }

        Iterator ecIt = report.iteratorOfElementCase();
        // Only the first element case of the report is searched, and a report with none gives
        // null.
        if (ecIt.hasNext()) {
            ElementCase ec = (ElementCase) ecIt.next();
            return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) s, ec);
        } else {
            return null;
        }
    }

    public String getDurationPrefix() {
        if (this.getRelativePath() != null) {
            // For example, "a/b/c.cpt" gives "c.cpt". A path without a slash is returned whole.
            String[] ss = this.getRelativePath().split("/");
            return ss[ss.length - 1];
        } else {
            return this.getWebTitle();
        }
    }

    @Override
    public IOFile getForm() {
        // Needs a loaded template. The parameter UI is cast to IOFile.
        return (IOFile) getWorkBookDefine().getReportParameterAttr().getParameterUI();
    }

    @Override
    public Map<String, Object> getParameterMap() {
        // Execution parameters are adjusted against the template's parameter definitions.
        return ReportWebUtils.dealWithReportParameters(getWorkBookDefine(), getParameterMap4Execute());
    }

    @Override
    public IOFileAttrMark getIOFileAttrMark(String xmlTag) {
        FineBook book = this.getContextBook();
        if (book != null) {
            return book.getAttrMark(xmlTag);
        }
        return null;
    }

    public PrintSessionConfig getPrintConfig() {
        return printConfig;
    }
    public JSONArray parseResultBookToJsonArray() throws Exception {
        ResultWorkBook wb = this.getWorkBook2Show();
        // A null result gives an empty JSON array.
        return wb == null ? JSONArray.create() : wb.parseToJSONArray();
    }

    /**
     * 根据ChartInfo信息获取Chart对象
     */
    @Override
    public BaseChartCollection getChartCollection(WebChartIDInfo chartInfo) {
        Object cc = null;
        int sheetIndex = chartInfo.getSheetIndex();
        // Chart definitions are looked up in the template, not in the executed result.
        Report report = this.getWorkBookDefine().getReport(sheetIndex);
        Object o;
        switch (chartInfo.getType()) {
            //普通的cptChart对象的Chart
            case CPT_CELL_CHART:
                cc = this.getCPTCellChart(report, chartInfo.getOriginCellPosition());
                break;
            //浮动的chart
            case FLOAT_CHART:
                cc = this.getCPTFloatChart(report, chartInfo);
                break;
            case POLY_CHART:
                // A poly chart is found by block name, and only chart blocks carry a collection.
                Block poly = ((AbstractPolyReport) report).getBlockByName(chartInfo.getName());
                if (poly instanceof PolyChartBlock) {
                    cc = ((PolyChartBlock) poly).getChartCollection();
                }
                break;
            // polyECBlock中的cellElment
            case POLY_EC_CELL_CHART:
                // Every element case with a matching block name is visited without breaking out,
                // so the last match wins. A missing cell at that position makes getValue throw.
                ColumnRow cr = ColumnRow.valueOf(chartInfo.getOriginCellPosition());
                String ecName = chartInfo.getEcName();
                Iterator<?> itor = report.iteratorOfElementCase();
                while (itor.hasNext()) {
                    o = itor.next();
                    if (o instanceof AbstractPolyECBlock) {
                        AbstractPolyECBlock block = (AbstractPolyECBlock) o;
                        if (!ComparatorUtils.equals(block.getBlockName(), ecName)) {
                            continue;
                        }
                        cc = block.getCellElement(cr.getColumn(), cr.getRow()).getValue();
                    }
                }
                break;

            default:
                break;
        }

        // Anything that is not a chart collection, including null, is logged with the chart
        // details and returns null.
        if (cc instanceof BaseChartCollection) {
            return (BaseChartCollection) cc;
        } else {
            FineLoggerFactory.getLogger().error("chart not found! template path is {}; type is {};name is {};" +
                            "sheetIndex is {};ecName is {};originCellName is {}",
                    this.getRelativePath(), chartInfo.getType(), chartInfo.getName(), chartInfo.getSheetIndex(), chartInfo.getEcName(), chartInfo.getOriginCellPosition());
        }
        return null;

    }

    private static boolean polyShowInOne(Report report) {
        // A PolyResultWorkSheet means the poly blocks were merged into one element case, so charts
        // are looked up in its single block.
        return report instanceof PolyResultWorkSheet;
    }

    /**
     * 根据ChartInfo信息获取Chart对象
     */
    @Override
    public BaseChartPainter getChartPainter(WebChartIDInfo chartInfo) {
        Object painter = null;
        ColumnRow cr;
        ResultECBlock block;
        int sheetIndex = chartInfo.getSheetIndex();
        // Painters come from the executed result, with the fit-page result preferred. Sheets are
        // indexed by the chart's sheet index.
        Report report = this.getResultWorkBook().getResultReport(sheetIndex);
        Iterator<?> itor;
        Object o;
        switch (chartInfo.getType()) {
            //普通的cptChart对象的Chart
            case CPT_CELL_CHART:
                // Cell charts here are located by the chart name, while getChartCollection uses
                // the origin cell position.
                painter = this.getCPTCellChart(report, chartInfo.getName());
                break;
            //浮动的chart
            case FLOAT_CHART:
                painter = this.getCPTFloatChart(report, chartInfo);
                break;
            // poly图表
            case POLY_CHART:
                if (polyShowInOne(report)) {
                    // In the merged layout a poly chart is a float element named after the chart.
                    painter = ((AbstractECReport) report).getBlock().getFloatElement(chartInfo.getName()).getValue();
                } else if (report instanceof AbstractPolyReport) {
                    //用户多页展示模式
                    Block poly = ((AbstractPolyReport) report).getBlockByName(chartInfo.getName());
                    if (poly instanceof ResultChartBlock) {
                        painter = ((ResultChartBlock) poly).getChartPainter();
                    }
                }
                break;
            // polyECBlock中的cellElment
            case POLY_EC_CELL_CHART:
                // In the merged layout the cell is read directly. Otherwise the result block with
                // the matching name is searched, and the last match wins.
                cr = ColumnRow.valueOf(chartInfo.getName());
                if (polyShowInOne(report)) {
                    painter = ((AbstractECReport) report).getBlock().getCellElement(cr.getColumn(), cr.getRow()).getValue();
                    break;
                }
                String ecName = chartInfo.getEcName();
                itor = report.iteratorOfElementCase();
                while (itor.hasNext()) {
                    o = itor.next();
                    if (o instanceof ResultECBlock) {
                        block = (ResultECBlock) o;
                        if (!ComparatorUtils.equals(block.getBlockName(), ecName)) {
                            continue;
                        }
                        painter = block.getCellElement(cr.getColumn(), cr.getRow()).getValue();
                    }
                }
                break;
            default:
                break;
        }

        // Anything that is not a painter, including null, is logged and returns null.
        if (painter instanceof BaseChartPainter) {
            return (BaseChartPainter) painter;
        } else {
            FineLoggerFactory.getLogger().error("chart painter not found! template path is {}; type is {};name is {};" +
                            "sheetIndex is {};ecName is {};originCellName is {}",
                    this.getRelativePath(), chartInfo.getType(), chartInfo.getName(), chartInfo.getSheetIndex(), chartInfo.getEcName(), chartInfo.getOriginCellPosition());
        }
        return null;
    }

    private ResultWorkBook getResultWorkBook() {
        // getFitBook2Show already falls back to the normal result outside fit mode, so the null
        // check only matters if that value is null. Either call may execute the report.
        return getFitBook2Show() == null ? getWorkBook2Show() :
                getFitBook2Show();
    }

    private Object getCPTCellChart(Report report, String cell) {
        // The position is parsed as a cell name. A missing cell gives null.
        ColumnRow cr = ColumnRow.valueOf(cell);
        ECReport rr = (ECReport) report;
        CellElement cellElement = rr.getCellElement(cr.getColumn(), cr.getRow());
        if (cellElement == null) {
            return null;
        }

        return cellElement.getValue();
    }

    private Object getCPTFloatChart(Report report, WebChartIDInfo chartInfo) {
        ECReport rr = (ECReport) report;
        // Float elements are found by name. A missing element gives null.
        FloatElement floatElement = rr.getFloatElement(chartInfo.getName());
        if (floatElement == null) {
            return null;
        }

        return floatElement.getValue();
    }

    /**
     * Computes m to the power n modulo k by repeated squaring. For example, m=3, n=4, k=5 reduces
     * to a=3, then to (4, 2), then to (1, 1), and returns 1, matching 81 mod 5. With the moduli
     * used in this class, a*a stays within long range.
     */
    private static long modPow33(long m, long n, long k) {
        long a = m % k;
        if (n == 0) {
            return 1;
        } else if (n == 1) {
            return a;
        } else if (n % 2 == 0) {
            return modPow33(a * a % k, n / 2, k) % k;
        } else if (n % 2 == 1) {
            return a * modPow33(a, n - 1, k) % k;
        } else {
            return 0;
        }
    }

    private static void verifyLicenseClass() {
        License frLicense = FRCoreContext.getLicense();
        Class clsFineLicense = null;
        Class clsTrailLicense = null;
        try {
            // Both classes are loaded through FineAssist's class loader. If loading fails they
            // stay null, so the class test below fails.
            clsFineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clsTrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");

        } catch (ClassNotFoundException e) {
            // pass
        }

        // The license object must be exactly one of the two loaded classes, and subclasses are
        // rejected.
        if (frLicense.getClass() != clsFineLicense && frLicense.getClass() != clsTrailLicense) {
            throw new RuntimeException("Illegal license class " + frLicense.getClass().getName());
        }

        long signature = frLicense.signature();
        // The derived code must equal the current epoch seconds modulo 20000000, so the check
        // depends on the moment it runs.
        long code = modPow33(signature, 4922443, 27578387);

        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyAssistSignature() {
        // 方法是否有native修饰
        boolean isNative;
        try {
            // The assist's "signature" method must be declared native.
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & Modifier.NATIVE) != 0;

        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The derived code is compared with epoch time in 10-second steps, modulo 10000.
        long timeCode = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long code = modPow33(signature, 17690435, 26693207);

        // Passes only if both conditions hold. Any other outcome throws.
        if (isNative && timeCode == code) {
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }

    /**
     * Cache entry for one keyed preview chain, holding the paper settings it was built with so
     * checkPrintPreviewPageSet can tell when it is stale.
     */
    private static class ReportPageSetCacheEntry {
        private PageSetChainProvider pageSetChainProvider;
        private List settings;

        public ReportPageSetCacheEntry(PageSetChainProvider pageSetChainProvider, List settings) {
            this.pageSetChainProvider = pageSetChainProvider;
            this.settings = settings;
        }

        public PageSetChainProvider getPageSetChainProvider() {
            return pageSetChainProvider;
        }

        public List getSettings() {
            return settings;
        }
    }
}
