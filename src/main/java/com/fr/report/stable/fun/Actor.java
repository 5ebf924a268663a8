package com.fr.report.stable.fun;

import com.fr.base.BaseFormula;
import com.fr.base.present.Present;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.report.block.ResultElementCaseBlockImplement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cell.BaseElementFactory;
import com.fr.report.core.cell.ElementFactory;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.operator.ArrayOperatorGenerator;
import com.fr.report.core.sheet.PageWorkBookExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.core.sheet.WorkBookExecutor;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.web.ToolBarManager;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.script.ExTool;
import com.fr.stable.web.Repository;
import com.fr.web.cache.ReportCache;
import com.fr.web.cache.ReportEntry;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Map;

/**
 * How a template is executed and shown. This base actor is the page (paginated preview) actor:
 * cells keep only their page attributes, no widgets, no relations between cells; the fill-in,
 * view and form actors change what they need.
 */
public class Actor {

    /**
     * Also the show type of scheduled output, unless a subclass overrides getScheduleShowType.
     */
    public String panelType() {
        return "page";
    }

    public DeclareRecordType getRecordType() {
        return null;
    }

    public String mainJavaScriptPath() {
        return null;
    }

    /**
     * The edition function that lets a book of several sheets run in one go.
     */
    public VT4FR getBookFUNC() {
        return VT4FR.PrintExport;
    }

    public WorkBookExecutor createWorkBookExecutor(TemplateWorkBook book, Map<String, Object> parameterMap) {
        return new PageWorkBookExecutor(book, parameterMap, this);
    }

    /**
     * Runs every sheet of a book in the order their dependences ask for.
     */
    public ResultWorkBook executeWorkBook(TemplateWorkBook book, Map parameterMap, int exeFlag) {
        // Each call makes a new executor over this book and these parameters.
        return new SheetSequenceExecutor(book, parameterMap).execute(this);
    }

    /**
     * An empty result book, for a book that cannot be run here.
     */
    public ResultWorkBook createResultBook(Map parameterMap) {
        return new PageRWorkBook();
    }

    public ReportCache createReportCache(TemplateWorkBook book, ReportEntry entry, Map parameterMap, boolean useCache) {
        return new ReportCache(entry, parameterMap);
    }

    /**
     * Here the result is never taken from the cache: every call runs the book again with this
     * actor and flag.
     */
    public ResultWorkBook getResultBookFromCacheIfNeed(TemplateWorkBook book, String bookPath, ReportCache cache, Map parameterMap, int exeFlag) {
        return book.execute(parameterMap, this, exeFlag);
    }

    /**
     * The pages of every report of the result, each on the paper its settings ask for.
     */
    public PageSetChainProvider getPageSet(ResultWorkBook resultWorkBook) {
        return resultWorkBook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(resultWorkBook));
    }

    public OptionalAttribute cloneOptionalAttribute(OptionalAttribute attr) {
        // Cells of page results get the page light copy of their optional attribute.
        return attr.lightClone4Page();
    }

    public CellElementAttribute createHyperCellAttr() {
        // The same constant for every cell, so changing it changes it for all cells.
        return CellElementAttribute.HYPERLINK;
    }

    public CellElementAttribute createCellGUIAttr() {
        return CellElementAttribute.CELL_GUI_ATTR;
    }

    /**
     * Page cells carry no widget.
     */
    public CellElementAttribute createWidgetAttr() {
        return null;
    }

    public AbstractResECWorkSheet createResultECWorkSheet(ReportContext2 context) {
        return new PageRWorkSheet();
    }

    public ResultECBlock createResultECBlock() {
        return new ResultElementCaseBlockImplement();
    }

    /**
     * Drops what the execution kept once the result is made.
     */
    public void release(ReportContext2 context) {
        context.releaseWithoutTableData(false);
    }

    public BaseElementFactory createBoxFactory() {
        return new ElementFactory();
    }

    public SpecificOperator buildOperator(Calculator calculator) {
        // A new array operator for every calculation.
        return new ArrayOperatorGenerator().generate(calculator);
    }

    public boolean willPreCalculate() {
        // Page preview does no calculation ahead of time; see canCalculateOnDemand.
        return false;
    }

    public boolean canCalculateOnDemand() {
        return true;
    }

    /**
     * Page preview keeps no relations between cells, which matches the empty buildRelation.
     */
    public boolean considerBuildRelation() {
        return false;
    }

    /**
     * Only actors that keep relations between cells (fill-in) record them.
     */
    public void buildRelation(ExTool exTool, Calculator calculator, BaseFormula formula, BaseFormula boxFormula, ResultCellElement2 cell) {
    }

    public boolean isDynamicJavaScript() {
        return false;
    }

    public boolean hasWidget() {
        return false;
    }

    public boolean isPageByPage(HttpServletRequest req) {
        // Always paged, whatever the request asks.
        return true;
    }

    /**
     * Shows the value through the present (a dictionary, a formula ...) in the cell.
     */
    public void present(CellElement cell, Present present, Object value) {
        // With no present the cell keeps its value.
        if (present != null) {
            // The present gets a fresh calculator, not the one of the execution.
            cell.setValue(present.present(value, Calculator.createCalculator()));
        }
    }

    public void present(ResultCellElement2 cell, Present present, Object value) {
        // Forwards to the CellElement form, so overriding that one covers result cells too.
        present((CellElement) cell, present, value);
    }

    public Object cacheCellElement(AbstractResECWorkSheet sheet, int fromX, int fromY, boolean permanent) {
        // Returns the sheet itself as the holder of the cached cells.
        sheet.cacheCellElement(fromX, fromY, permanent);
        return sheet;
    }

    public JSONArray processMultipleSheet(Repository repository) {
        return new JSONArray();
    }

    /**
     * The one sheet to show, or -1: paginated preview shows all the sheets of the book.
     */
    public int calculateCurrentSheetIndex(Repository repository) {
        return -1;
    }

    public JSONObject panelConfig(Repository repository) {
        return JSONObject.create();
    }

    public void dealWithSessionInfo(Repository repository, HttpServletRequest req, Calculator calculator, Map<String, Object> parameterMap, boolean isNew) {
    }

    /**
     * The page toolbars of the template (or of the global web settings), else the default one.
     */
    public ToolBarManager[] toolbarManagers(Repository repository) {
        Object session = RepositoryHelper.getSessionIDInfor(repository);
        // Only a report session has a book to take toolbars from; any other session gets the
        // default.
        ToolBarManager[] managers = session instanceof ReportSessionIDInfor
                ? ReportUtils.getToolBarFromWorkBook(((ReportSessionIDInfor) session).getContextBook(), 0) : null;
        // Only null falls back to the default toolbar; an empty array from the book is returned as
        // is.
        return managers != null ? managers : new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
    }

    public JSONObject createReportWebAttr4Mobile(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        return JSONObject.create();
    }

    public String getScheduleShowType() {
        return panelType();
    }

    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        // A new, empty, changeable map for each request.
        return new java.util.HashMap<String, Object>();
    }

    /**
     * Writes the preview page with the context filled in.
     */
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> context, ReportSessionIDInfor sessionIDInfor) throws IOException {
        // The template path is the same for every request.
        WebUtils.writeOutTemplate(ReportWebUtils.getPagePath(), res, context);
    }
}
