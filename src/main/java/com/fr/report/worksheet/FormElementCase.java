/*
 * Runs a form's element cases through a FormElementCaseExecutor, using the data source cast to
 * FormProvider. Each resulting sheet is cached in the widget session under its report name, and
 * the name field links this case to its own cached sheet. Cached sheets are then served in several
 * forms: value arrays for formulas in other cases (re-sorted by a cell's sort formula when one is
 * set), page sets rendered to JSON or HTML, images, and Excel exports. dependenceBlocks follows
 * widget names found in formula text through the form's other cases, using a per-thread visiting
 * set to stop cycles. XML reading and writing extend the parent's with report and worksheet
 * attributes.
 */
package com.fr.report.worksheet;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicUnitList;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.log.LogUtils;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetCreator;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.ResultWorkBookProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.cell.form.FormElementCaseExecutor;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.cell.SortDirectionComparator;
import com.fr.report.core.cell.CellNode;
import com.fr.report.core.cell.ElementValueHolder;
import com.fr.report.core.ReportHF;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.report.report.AbstractECReport;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.utils.ElementCaseHelper;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.DependenceProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;
import com.fr.xml.SynchronizedStyleList;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 参数表单的自动表间关联的ElementCase
 */

public class FormElementCase extends AbstractElementCase implements TemplateElementCase, FormElementCaseProvider {

    /**
     * Form data source; execution and addRelatedElements cast it to FormProvider, so those paths
     * need a form here, and toImage fills it from the calculator when it is still null.
     */
    private TableDataSource datasource;
    /**
     * Holds the report settings returned by getReportSettings; both settings accessors read it
     * without a null check, so the initializer and readXML keep it non-null.
     */
    private ReportAttrSet reportAttrSet = new ReportAttrSet();
    /**
     * Created on first use by getWorkSheetAttr or readXML; writeXML writes nothing for it while it
     * is null.
     */
    private WorkSheetAttr workSheetAttr = null;

    /**
     * Key under which the session caches this case's result sheet, and the name toImage looks for
     * in a result book; transient, so it is not carried by Java serialization, and
     * addRelatedElements sets it on related cases.
     */
    private transient String name;

    /**
     * Lower-case widget names whose dependenceBlocks call is currently running on this thread;
     * initialValue gives each thread its own empty set, so concurrent dependency walks do not see
     * each other's entries.
     */
    private static final ThreadLocal<HashSet<String>> VISITING_CASES = new ThreadLocal<HashSet<String>>() {
        @Override
        protected HashSet<String> initialValue() {
            return new HashSet<String>();
        }
    };

    @Override
    public String getName() {
        // A null name is reported as the empty string, so dependenceBlocks can lower-case it
        // without a null check.
        if (name == null) {
            return "";
        }
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public WorkSheetAttr getWorkSheetAttr() {
        // Created on first read, so getWorkSheetAttr never returns null even before any XML has
        // been read.
        if (workSheetAttr == null) {
            workSheetAttr = new WorkSheetAttr();
        }
        return workSheetAttr;
    }

    public void setWorkSheetAttr(WorkSheetAttr workSheetAttr) {
        this.workSheetAttr = workSheetAttr;
    }


    @Override
    public void executeGivenElements(String[] queryName, WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap) {
        // A result already cached under this case's name means the form has run in this session,
        // so nothing is executed again; the check reads the raw field, which may be null.
        if (sessionIDInfor.getElementCaseResult(name) != null) {
            return;
        }
        // A null parameter map becomes an immutable empty map, so the executor always receives a
        // map.
        if (parameterMap == null) {
            parameterMap = Collections.emptyMap();
        }
        FormElementCaseExecutor runnable = new FormElementCaseExecutor((FormProvider) datasource, parameterMap);
        // Only the named elements are executed; the book may still hold several reports, and each
        // one is cached under its own report name, so the sibling cases computed in this run need
        // no later execution.
        ResultWorkBook book = runnable.executeElements(queryName);
        int formSize = book.getReportCount();
        for (int i = 0; i < formSize; i++) {
            FormElementCaseResultProvider formCaseResult = (FormElementCaseResultProvider) book.getResultReport(i);
            sessionIDInfor.putElementCaseResult(book.getReportName(i), formCaseResult);
        }
    }

    @Override
    public void executeAll(WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap) {
        if (sessionIDInfor.getElementCaseResult(name) != null) {
            return;
        }
        // Unlike executeGivenElements, every element case of the form is computed through
        // getResultBook, and every report in the book is cached under its name.
        ResultWorkBook book = (ResultWorkBook) getResultBook(parameterMap);
        int formSize = book.getReportCount();
        for (int i = 0; i < formSize; i++) {
            FormElementCaseResultProvider formCaseResult = (FormElementCaseResultProvider) book.getResultReport(i);
            sessionIDInfor.putElementCaseResult(book.getReportName(i), formCaseResult);
        }
    }

    @Override
    public ResultWorkBookProvider getResultBook(Map<String, Object> parameterMap) {
        if (parameterMap == null) {
            parameterMap = Collections.emptyMap();
        }
        // A new executor is built on each call, so nothing is reused here; callers such as
        // executeAll do the caching through the session.
        return new FormElementCaseExecutor((FormProvider) datasource, parameterMap).executeAll();
    }

   public ResultWorkBook getElementCaseResultBook(FormElementCaseResultProvider result){
        // Wraps one cached result into a fresh one-sheet workbook named after this case; the cast
        // means the result must be a PageRWorkSheet.
        ResultWorkBook book = new PageRWorkBook();
        book.addReport(getName(), (PageRWorkSheet) result);
        return book;
    }

    @Override
    public boolean renameTableData(String oldName, String newName) {
        // Any exception from the helper is turned into a false return instead of propagating.
        try {
            ElementCaseHelper.renameTableData(this, oldName, newName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void export(OutputStream outputStream, FormElementCaseResultProvider elementCaseResult, PageSetCreator pageSetCreator, HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, DeclareRecordType declareRecordType) {
        // Without a session or an output stream the export silently does nothing.
        if(sessionIDInfo == null || outputStream == null){
            return;
        }
        // The cached sheet's paper size is saved before the try block, so the finally block can
        // put it back and later paging of the same cached result is not affected by the export.
        PaperSize oldPaperSize = ((PageRWorkSheet) elementCaseResult).getReportSettings().getPaperSetting().getPaperSize();
        try {
            if (ComparatorUtils.equals(DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL, declareRecordType)
                    || ComparatorUtils.equals(DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE, declareRecordType)) {
                // For both Excel export types the paper is replaced by one that is
                // Integer.MAX_VALUE FU wide and high, so the paper size does not bound the
                // exported sheet.
                FU fu = FU.getInstance(Integer.MAX_VALUE);
                PaperSize newPaperSize = new PaperSize(fu, fu);
                ((PageRWorkSheet) elementCaseResult).getReportSettings().getPaperSetting().setPaperSize(newPaperSize);
            }
            ResultWorkBook resultWorkBook = getElementCaseResultBook(elementCaseResult);
            AppExporter export = null;
            // The type string excelO chooses ExcelExporter; every other type string, including
            // page-mode Excel, goes to PageExcelExporter.
            if (ComparatorUtils.equalsIgnoreCase("excelO", declareRecordType.getTypeString())) {
                export = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(resultWorkBook));
            } else {
                export = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(resultWorkBook));
            }
            // The Excel version flag comes from the request parameter isExcel2003.
            export.setVersion(WebUtils.getHTTPRequestBoolParameter(req, "isExcel2003"));
            ReportRepositoryDeal repo = new ReportRepositoryDeal(req, sessionIDInfo, 96);
            LogUtils.exportAndLogRecord(export, outputStream, repo, declareRecordType, sessionIDInfo, sessionIDInfo.getRelativePath(), resultWorkBook, pageSetCreator);
        } catch (Exception ex) {
            // Failures are only logged, so the caller gets no exception; the finally block still
            // restores the paper size.
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        } finally {
            ((PageRWorkSheet) elementCaseResult).getReportSettings().getPaperSetting().setPaperSize(oldPaperSize);
        }
    }

    @Override
    public Object getCellElementValue(int column, int row) {
        CellElement cellElement = getCellElement(column, row);
        // A missing cell reads as the empty string; otherwise the stored value is returned as is,
        // so a formula comes back as the formula object, not its result.
        return cellElement == null ? "" : cellElement.getValue();
    }

    @Override
    public int resolveExpandAttr(WidgetSessionIDInfor sessionIDInfor, String range) {
        // Looks up this case's cached result sheet; with no result or an empty range the direction
        // is 0.
        ElementCaseResultWorkSheet worksheet = (ElementCaseResultWorkSheet) sessionIDInfor.getElementCaseResult(name);
        if (worksheet == null || StringUtils.isEmpty(range)) {
            return 0;
        }
        // The range text is parsed as one column-row reference, such as A1, and only the first
        // resolved result cell is examined.
        ColumnRow columnRow = ColumnRow.valueOf(range);
        List<ResultCellElement2> elements = worksheet.getSe().resolveColumnRowRange(
                ColumnRowRange.columnRow2Range(columnRow));
        boolean isEmptyEle = elements == null || elements.isEmpty();
        // Both branches of the inner conditional give the direction itself when it is nonzero and
        // 0 otherwise, so the value is just the first cell's expand direction, or 0 when no cells
        // resolve.
        return isEmptyEle ? 0 : getCellExpandDir(elements.get(0)) != 0 ? getCellExpandDir(elements.get(0)) : 0;
    }

    /**
     * Synchronized on this case, so two callers cannot interleave the namespace push and removal
     * on the shared result context's calculator.
     */
    @Override
    public synchronized Object resolveVariable(WidgetSessionIDInfor sessionIDInfor, ColumnRowRange range, CalculatorProvider parent) {
        ElementCaseResultWorkSheet worksheet = (ElementCaseResultWorkSheet) sessionIDInfor.getElementCaseResult(name);
        if (worksheet == null) {
            return null;
        }
        ReportContext2 re = worksheet.getSe();
        // The caller's calculator is pushed as a namespace, so sort formulas evaluated in
        // sortColumnRowRange can see the caller's variables; it is removed again once the range is
        // resolved and sorted.
        CalculatorNameSpace cns = new CalculatorNameSpace((Calculator) parent);
        re.calculator.pushNameSpace(cns);
        re.calculator.getLocator().update(null);
        List<ResultCellElement2> resultList = sortColumnRowRange(re.resolveColumnRowRange(range), range, re);
        re.calculator.removeNameSpace(cns);
        // Each cell's value is repeated once per spanned row or column. For example, a value 5
        // whose cell spans 3 rows in a non-transposed expansion adds 5, 5, 5 to the array. A null
        // list gives an empty FArray.
        int cnt = resultList == null ? 0 : resultList.size();
        FArray value = new FArray();
        for (int idx = 0; idx < cnt; idx++) {
            Object curValue = getCellValue(resultList.get(idx));
            int expandSize = getCellExpandSize(resultList.get(idx));
            for (int i = 0; i < expandSize; i++) {
                value.add(curValue);
            }
        }
        return value;
    }

    /**
     * 从所查找的最上方的单元格（取其数据域）的公式中查找，如果最上方的为空，则到父节点中查找
     */
    public CellExpandAttr getCellNotEmptyExpandAttr(ColumnRowRange cr, ReportContext2 re){
        // Starts from the first cell of the range in the template; null when the template has no
        // cell there. When no sort formula is found, the attribute of the last ancestor visited is
        // returned, so its sort formula may still be null, and sortColumnRowRange treats that as
        // no sort.
        ColumnRow columnRow = cr.getFrom().getTargetColumnRow();
        TemplateCellElement cell = this.getTemplateCellElement(columnRow.column, columnRow.row);
        if(cell == null){
            return null;
        }
        CellExpandAttr cellAttr = cell.getCellExpandAttr();
        String expand = cellAttr == null ? null : cellAttr.getSortFormula();
        // The ancestor chain comes from the result context's cell family, while the attributes are
        // read from this template at the same positions.
        CellNode begin = re.getCellFamilyMember(columnRow.column, columnRow.row);
        CellNode nonNull = begin;
        // A cell with neither a left nor an up parent has no ancestor to search, so the cell's
        // own attribute is returned.
        if(nonNull.left == null && nonNull.up == null){
            // Example: for B3 without its own sort formula whose left parent A3 has one, the left
            // loop stops at A3 and A3's attribute is returned.
            return cellAttr;
        }
        while(expand == null && nonNull.left != null){
            nonNull = nonNull.left;
            // Each ancestor's template cell is read at the ancestor's own position, so the
            // template is expected to hold a cell there.
            cellAttr =this.getTemplateCellElement(nonNull.element.getColumn(),nonNull.element.getRow()).getCellExpandAttr();
            expand = cellAttr == null ? null : cellAttr.getSortFormula();
        }
        // The up-parent search starts again from the original cell, not from where the left search
        // stopped, and runs only if the left chain gave no sort formula.
        nonNull = begin;
        while(expand == null && nonNull.up != null){
            nonNull = nonNull.up;
            cellAttr =this.getTemplateCellElement(nonNull.element.getColumn(),nonNull.element.getRow()).getCellExpandAttr();
            expand = cellAttr == null ? null : cellAttr.getSortFormula();
        }
        return cellAttr;
    }

    private List<ResultCellElement2> sortColumnRowRange(List<ResultCellElement2> resultList, ColumnRowRange cr, ReportContext2 re){
        // 如果是单独一个引用，且有配置排序条件，就做一下排序
        if(resultList == null || resultList.isEmpty() || cr.getTo() != null){
            return resultList;
        }
        CellExpandAttr attr = getCellNotEmptyExpandAttr(cr, re);
        if(attr == null){
            return resultList;
        }
        // The leading equals sign is stripped so the formula text can be passed to evalValue; a
        // blank remainder means no sorting.
        String expression = StringUtils.cutStringStartWith(attr.getSortFormula(), "=");
        if(StringUtils.isBlank(expression)){
            return resultList;
        }
        ElementValueHolder[] list = new ElementValueHolder[resultList.size()];
        // 添加当前元素的namespace
        CurrentValueNameSpace current = new CurrentValueNameSpace(null);
        re.calculator.pushNameSpace(current);
        for(int i = 0, len = resultList.size(); i < len ; i ++){
            Object v = null;
            current.setCurrentValue(resultList.get(i).getValue());
            try {
                // A failed evaluation is logged and leaves the sort key null, and the element
                // still takes part in the sort.
                v = re.calculator.evalValue(expression);
            } catch (UtilEvalError error) {
                FineLoggerFactory.getLogger().error(error.getMessage(), error);
            }
            // 多个参数，最终结果是一个数组，默认元素和formcase元素的结果一一对应
            if(v instanceof FArray){
                v = ((FArray)v).elementAt(i);
            }
            list[i] = new ElementValueHolder(resultList.get(i), v);
        }
        re.calculator.removeNameSpace(current);
        // The comparator direction comes from the sort order of the attribute that held the
        // formula.
        Arrays.sort(list, new SortDirectionComparator(attr.getOrder()));
        // 将排序好的元素按序刷入结果数组
        for(int i = 0, len = list.length; i < len; i ++){
            // The list passed in is rewritten in place in sorted order and then returned, and each
            // element is marked with its 1-based position.
            resultList.set(i, list[i].getElement());
            // 展示序号
            resultList.get(i).mark_result_index(i + 1);
        }
        return resultList;
    }

    private Object getCellValue(CellElement cell) {
        // Formulas are reduced to their computed result, and null becomes Primitive.NULL, so the
        // FArray built in resolveVariable has no null entries.
        Object cellValue = cell.getValue();
        if (cellValue instanceof BaseFormula) {
            cellValue = ((BaseFormula) cellValue).getResult();
        }
        if (cellValue == null) {
            cellValue = Primitive.NULL;
        }
        return cellValue;
    }

    private int getCellExpandDir(CellElement cellElement) {
        CellExpandAttr attr = cellElement.getCellExpandAttr();
        // The expand direction as an int, or 0 when the cell has no expand attribute.
        return attr == null ? 0 : (int) attr.getDirection();
    }

    private int getCellExpandSize(CellElement cellElement) {
        // Direction 1 counts the column span; any other direction, including 0, counts the row
        // span.
        boolean isTranspose = getCellExpandDir(cellElement) == 1;
        return isTranspose ? cellElement.getColumnSpan() : cellElement.getRowSpan();
    }

    @Override
    public PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor sessionIDInfor) {
        // Without a session there is nothing to cache into, so an empty page set is returned;
        // after executeAll, a missing result under this case's name also gives an empty set.
        if (sessionIDInfor == null) {
            return PageSetProvider.EMPTY_PAGE;
        }
        executeAll(sessionIDInfor, parameterMap);
        FormElementCaseResultProvider result = sessionIDInfor.getElementCaseResult(name);
        if (result == null) {
            return PageSetProvider.EMPTY_PAGE;
        }
        return generateCachedPageset(result);
    }

    @Override
    public PageSetProvider generateCachedPageset(FormElementCaseResultProvider result) {
        // This case's report settings, paper size included, replace whatever settings the cached
        // result carried before paging.
        result.setReportSettings(getReportSettings());// 这里加入了paperSize
        // Paging uses a paper as large as FU allows in both directions with zero margins, built by
        // initPaperSetting.
        FU size = FU.getInstance(Integer.MAX_VALUE);
        PaperSettingProvider paper = initPaperSetting(size, size);//页边距也放在页面设置中
        return result.generateReportPageSet(paper);
    }

    @Override
    public void toJsonTag(int pageIndex, HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, PrintWriter writer, String reportId, PageSetProvider pageSet){
        // The incoming page index is 1-based; the page is rendered at 96 pixels per inch as JSON.
        // The writer is flushed and closed even when serialization fails, so the caller cannot
        // write to it afterwards.
        pageIndex--;
        ReportPageProvider readyPrintSet = pageSet.getPage(pageIndex).deriveResolution(96);
        try{
            ReportRepositoryDeal repo = new ReportRepositoryDeal(req, sessionIDInfo, 96);
            JSONObject jo = readyPrintSet.toJSONObject(repo);
            writer.write(jo.toString());
        }catch(Exception ex){
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
        writer.flush();
        writer.close();
    }

    @Override
    public void toHtmlTag(int pageIndex, HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, PrintWriter writer, String reportId, PageSetProvider pageSet) throws Exception {
        // The index is 1-based and may be pulled back to the last page. The JSON reply carries the
        // page HTML, the total page count and the page index actually shown, and the writer is
        // closed afterwards.
        pageIndex = getCurrentPageIndex(pageIndex, pageSet);
        ReportPageProvider readyPrintSet = pageSet.getPage(pageIndex - 1).deriveResolution(96);
        Tag content = createAndfillPageContentTag(sessionIDInfo, readyPrintSet, req, reportId);
        JSONObject jo = new JSONObject();
        try {
           jo.put("htmlTag", content.toString());
           jo.put("totalPage", pageSet.size());
           jo.put("currentPage", pageIndex);
        } catch(Exception ex){
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

    private int getCurrentPageIndex(int pageIndex,  PageSetProvider pageSet){
        // Example: asking for page 7 of a 5-page set whose size is predictable gives page 5; when
        // the size is not predictable the index passes through unchanged.
        if (pageSet.getPage(pageIndex - 1) == null && pageSet.isSizePredictable()) {
            pageIndex = pageSet.size();
        }
        return pageIndex;
    }

    private PaperSettingProvider initPaperSetting(int width, int height) {
        int resolution = 96;
        // Pixel sizes are converted to units at 96 pixels per inch before the paper is built.
        return initPaperSetting(FU.valueOfPix(width, resolution), FU.valueOfPix(height, resolution));
    }

    /**
     * 初始化PaperSetting
     * @return 纸张大小为给定宽高、页边距为零的PaperSetting
     */
    private PaperSettingProvider initPaperSetting(UNIT width, UNIT height) {
        // The paper setting instance is obtained from StableFactory under the mark PaperSetting.
        PaperSettingProvider paper = StableFactory.getMarkedInstanceObjectFromClass("PaperSetting", PaperSettingProvider.class);
        PaperSize papersize = new PaperSize(width, height);
        paper.setPaperSize(papersize);
        Margin margin = new Margin(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO);
        paper.setMargin(margin);
        return paper;
    }

    private Tag createAndfillPageContentTag(TemplateSessionIDInfo sessionInfo, ReportPageProvider readyPrintSet, HttpServletRequest req, String reportId) throws Exception {
        // The content div gets class pageContentDIV and the report id as its element id; cells are
        // written with a fresh ReportSettings, not this case's settings.
        Tag content = new Tag("div").cls("pageContentDIV").ids(reportId);
        Repository repo = new ReportRepositoryDeal(req, sessionInfo, 96);
        PageCellWriter cellWriter = new PageCellWriter(repo, 0, new ReportSettings(), false);
        cellWriter.setQuickModel(repo.getBrowser().isQuirksModel());
        ReportHeavyTDProcessor singleInterface = (ReportHeavyTDProcessor) ExtraReportClassManager.getInstance().getSingle("ReportHeavyTDProcessor");
        // The light heavy-TD option is applied only when a ReportHeavyTDProcessor is registered;
        // otherwise the writer keeps its own default.
        if (singleInterface != null) {
            cellWriter.setUseLightHeavyTD(singleInterface.shouldUseLightHeavyTD(sessionInfo));
        }
        writeContent(content, readyPrintSet, cellWriter, repo);
        return content;
    }

    private void writeContent(Tag content, ReportPageProvider readyPrintSet, PageCellWriter cellWriter, Repository repo) throws Exception {
        // Relative positioning is added only for browsers whose repository says zoom CSS needs it.
        if (repo.getBrowser().shouldRelativePosition4ZoomCSS()) {
            content.css("position", "relative");
        }
        HTMLOutlet outlet = new HTMLOutlet(readyPrintSet, cellWriter, repo);
        // Freezing is set only when the page has page attributes; otherwise null is passed and no
        // column or row is frozen.
        outlet.setFrozenColumnRow(readyPrintSet.getReportPageAttr() == null ? null :
                readyPrintSet.getReportPageAttr().getFreezeColumnRow());
        outlet.setShowHeaderAndFooter(true);
        outlet.out(content);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // The parent reads first, then the tags handled here: ElementCase hands its children back
        // to the parent reader, CellElementList adds cells, and the two attribute tags read into
        // their objects, creating them when null.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("ElementCase".equals(tagName)) {
                readElementCase(reader);
            } else if ("CellElementList".equals(tagName)) {
                readCellElementList(reader);
            } else if ("ReportAttrSet".equals(tagName)){
                if (reportAttrSet == null) {
                    reportAttrSet = new ReportAttrSet();
                }
                reader.readXMLObject(reportAttrSet);
            } else if ("WorkSheetAttr".equals(tagName)){
                if (workSheetAttr == null) {
                    workSheetAttr = new WorkSheetAttr();
                }
                reader.readXMLObject(workSheetAttr);
            }
        }
    }

    private void readElementCase(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Child nodes inside ElementCase are passed to the parent's readXML, so nested
                    // content is read as if it were a direct child.
                    FormElementCase.super.readXML(reader);
                }
            }
        });
    }

    private void readCellElementList(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    DefaultTemplateCellElement cellElement =
                            new DefaultTemplateCellElement();
                    reader.readXMLObject(cellElement);
                    // Cells read from XML are added with check set to false, whereas the
                    // one-argument addCellElement passes true.
                    addCellElement((CellElement) cellElement, false);
                }
            }
        });
    }



    /**
     * 复制的过程中选择Block拷贝的方式
     * @param t 报表块
     * @throws CloneNotSupportedException 不支持则异常
     */
    public void cloneWithoutCellCase(AbstractECReport t) throws CloneNotSupportedException {
        // A null report is ignored; otherwise its block takes this case's name before the parent
        // copies this case into that block.
        if (t == null) {
            return;
        }
        t.getBlock().setBlockName(getName());
        super.cloneWithoutCellCase(t.getBlock());
    }

    /**
     * 创建缺省单元格
     *
     * @return 创建单元格
     */
    @Override
    protected CellElement createDefaultCellElementCase() {
        // New default cells are DefaultTemplateCellElement, the type that dependenceBlocks and
        // dependence cast every cell to.
        return new DefaultTemplateCellElement();
    }

    //----------------------- write xml ---------------------------------
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Written in the order parent content, report attributes, worksheet attributes; readXML
        // matches by tag name, so its handling does not depend on that order.
        super.writeXML(writer);
        if (reportAttrSet != null) {
            reportAttrSet.writeXML(writer);
        }
        if (workSheetAttr != null) {
            workSheetAttr.writeXML(writer);
        }
    }

    @Override
    @Deprecated
    public void convertCellElementDictionary(Map dic) {
        // Does nothing with the dictionary.
        return;
    }

    @Override
    public void writeStyleXML(XMLPrintWriter writer) {
        // Styles go through the process-wide SynchronizedStyleList, not through any list held by
        // this case.
        SynchronizedStyleList.getSynchronizedStyleList().xmlizeStyleList(writer);
    }

    @Override
    public void readStyleXML(XMLableReader reader) {
        SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
    }

    @Override
    public BufferedImage toImage(Calculator cal, int width, int height)  {
        // Uses an empty parameter map and no cropping.
        return toImage(cal, width, height, Collections.emptyMap(), false);
    }

    @Override
    public BufferedImage toImage(Calculator cal, int width, int height, Map<String, Object> parameterMap, boolean isTransdent) {
        if(this.datasource == null){
            // The data source is taken from the calculator's TableDataSource.KEY attribute only
            // when none is set, and later calls keep it.
            this.setTabledataSource((TableDataSource) cal.getAttribute(TableDataSource.KEY));
        }
        // The whole form is executed on every call, without the session cache. The report whose
        // name matches this case's name, ignoring case, is used; if none matches, an empty
        // PageRWorkSheet is paged instead.
        ResultWorkBook caseResult = (ResultWorkBook)getResultBook(parameterMap);
        PageRWorkSheet sheetResult = new PageRWorkSheet();
        int formSize = caseResult.getReportCount();
        for(int i = 0; i < formSize; i++){
            if(ComparatorUtils.equalsIgnoreCase(caseResult.getReportName(i), name)){
                sheetResult = (PageRWorkSheet) caseResult.getResultReport(i);
                break;
            }
        }
        // Width and height are pixels at 96 per inch, and only the first page of the result is
        // drawn.
        PaperSettingProvider paper = initPaperSetting(width, height);
        ReportPageProvider readyPrintSet = sheetResult.generateReportPageSet(paper).getPage(0).deriveResolution(96);
        // 需要时按内容大小截取图片
        BufferedImage img = (BufferedImage)readyPrintSet.toImage(false, false);
        // With isTransdent set, the image is cropped from the top-left corner to the page
        // content's width and height.
        return isTransdent ? img.getSubimage(0, 0, readyPrintSet.getContentWidth(),readyPrintSet.getContentHeight()) : img;
    }

    @Override
    public void setTabledataSource(TableDataSource ds) {
        this.datasource = ds;
    }

    public TableDataSource getTableDataSource() {
        return datasource;
    }

    public boolean isElementCaseReport() {
        // Always true for this class.
        return true;
    }

    @Override
    public void addCellElement(TemplateCellElement cellElement) {
        // The one-argument form always adds with check set to true.
        addCellElement(cellElement, true);
    }

    @Override
    public void addCellElement(TemplateCellElement cellElement, boolean check) {
        // A null cell is ignored instead of being passed to the parent.
        if (cellElement == null) {
            return;
        }
        super.addCellElement(cellElement, check);
    }

    @Override
    public boolean removeCellElement(TemplateCellElement cellElement) {
        // Removing null reports success without touching the cells.
        if (cellElement == null) {
            return true;
        }
        return super.removeCellElement(cellElement);
    }

    @Override
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // Column or row -1 is rejected with UnsupportedOperationException instead of being passed
        // to the parent lookup.
        if (column == -1 || row == -1) {
            throw new UnsupportedOperationException();
        }
        return (TemplateCellElement) super.getCellElement(column, row);
    }

    @Override
    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        // Same -1 guard as getTemplateCellElement.
        if (column == -1 || row == -1) {
            throw new UnsupportedOperationException();
        }
        return (TemplateCellElement) super.removeCellElement(column, row);
    }

    @Override
    public String[] dependenceBlocks() {
        // The formula text of all cells is joined, lower-cased and searched for other cases'
        // widget names; the result always includes this case's own lower-cased name, which is
        // empty when the case has no name.
        Iterator it = cellIterator();
        StringBuffer buf = new StringBuffer();
        while (it.hasNext()) {
            // The cast requires every cell in this case to be a DefaultTemplateCellElement.
            DefaultTemplateCellElement ce = (DefaultTemplateCellElement) it.next();
            Object value = ce.getValue();
            if (value instanceof BaseFormula) {
                buf.append(((BaseFormula)value).getContent());
            }
        }

        HashSet<String> set = new HashSet();
        set.add(getName().toLowerCase());

        addRelatedElements(set, buf.toString().toLowerCase());

        return set.toArray(new String[set.size()]);
    }

    private void addRelatedElements(HashSet<String> set, String formulaText) {
        // Every element case editor of the form is checked. Matching is by substring, so a widget
        // named report1 also matches formula text containing report10.
        List<ElementCaseEditorProvider> eces = ((FormProvider)datasource).getElementCases();
        for (ElementCaseEditorProvider ece : eces) {
            String componentName = ece.getWidgetName().toLowerCase();
            // add returns false for a name already on this thread's stack. Example: A refers to B
            // and B refers to A. A's walk adds b and enters B, B's walk adds a and enters A again,
            // and that walk skips b, so the recursion ends.
            if (formulaText.contains(componentName) && VISITING_CASES.get().add(componentName)) {
                FormElementCaseProvider elementCase= ece.getElementCase();
                // Each related case is named and given this data source before recursing. Cases
                // already being visited on this thread are skipped, so a cycle ends.
                elementCase.setName(componentName);

                // The related case needs this data source because its own addRelatedElements casts
                // it to FormProvider.
                elementCase.setTabledataSource(datasource);
                String[] dep;
                try {
                    dep = elementCase.dependenceBlocks();
                } finally {
                    // Removed in finally, even when the nested call throws, so a later branch of
                    // the same walk can visit this case again and the thread's set is empty
                    // between top-level walks.
                    VISITING_CASES.get().remove(componentName);
                }

                for (String tmp : dep) {
                    set.add(tmp);
                }
            }
        }
    }

    @Override
    public String[] dependence(CalculatorProvider calculator) {
        // Collects dependence names from each cell's value, its present and its highlight group;
        // the HashSet removes duplicates but does not keep their order.
        Iterator it = cellIterator();
        ArrayList list = new ArrayList();
        while (it.hasNext()) {
            DefaultTemplateCellElement cell = (DefaultTemplateCellElement) it.next();
            Object value = cell.getValue();
            if (value instanceof DependenceProvider) {
                list.addAll(Arrays.asList(((DependenceProvider) value).dependence(calculator)));
            }
            Present present = cell.getPresent();
            if (present != null) {
                list.addAll(Arrays.asList(present.dependence(calculator)));
            }
            HighlightGroup highlightGroup = cell.getHighlightGroup();
            if (highlightGroup != null) {
                list.addAll(Arrays.asList(highlightGroup.dependence(calculator)));
            }
        }
        // 去除重复项
        HashSet set = new HashSet(list);
        return (String[]) set.toArray(new String[set.size()]);
    }

    public FineBook getBook() {
        // This case has no book, header, footer, element case iterator, template workbook or
        // privilege control; all of those accessors throw UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public void setHeader(int leftFloatHeader, ReportHF header) {
        throw new UnsupportedOperationException();
    }

    public void setFooter(int rightFloatFooter, ReportHF footer) {
        throw new UnsupportedOperationException();
    }

    public ReportHFProvider getHeader(int leftFloatHeader) {
        throw new UnsupportedOperationException();
    }

    public ReportHFProvider getFooter(int rightFloatFooter) {
        throw new UnsupportedOperationException();
    }

    public ReportSettingsProvider getReportSettings() {
        // Report settings live in reportAttrSet, which is written and read by the XML methods.
        return this.reportAttrSet.getReportSettings();
    }

    public void setReportSettings(ReportSettingsProvider report) {
        this.reportAttrSet.setReportSettings(report);
    }

    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException();
    }

    public TemplateWorkBook getTemplateWorkBook() {
        throw new UnsupportedOperationException();
    }

    public void setTemplateWorkBook(TemplateWorkBook parent) {
        throw new UnsupportedOperationException();
    }

    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl() {
        throw new UnsupportedOperationException();
    }

    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl authority) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void asFormElementCase(PageSetProvider pages) {
        // Copies a page set into this case, stacking pages downward. Only the first clipped page
        // of each report page is read. Example: with pages of 10 and 8 rows, the second page lands
        // at rows 10 to 17 and currentRow ends at 18.
        int currentRow = 0;
        for (int pageIdx = 0; pageIdx < pages.size(); pageIdx++) {

            ReportPageProvider rpp = pages.getPage(pageIdx);

            ClippedPageProvider cp = rpp.getPages()[0];
            int pageRow = cp.getRowCount();

            Iterator it = cp.cellIterator();
            DynamicNumberList columnWidthList = cp.getColumnWidthDynamicPixList();
            DynamicNumberList rowHeightList = cp.getRowHeightDynamicPixList();
            DynamicUnitList rowHeightListUnit = this.getRowHeightList_DEC();
            DynamicUnitList columnWidthListUnit = this.getColumnWidthList_DEC();
            for (int columnIndex = 0; columnIndex < cp.getColumnCount();
                 columnIndex++) {
                // Column widths are converted at 72 pixels per inch, not 96 as elsewhere, and each
                // page overwrites the widths set by earlier pages.
                columnWidthListUnit.set(columnIndex, FU.valueOfPix(columnWidthList.get(columnIndex), 72));
            }
            for (int rowIndex = 0; rowIndex < cp.getRowCount(); rowIndex++) {
                // Row heights are written at an offset of currentRow, where this page's cells
                // are placed.
                rowHeightListUnit.set(rowIndex + currentRow,
                        FU.valueOfPix(rowHeightList.get(rowIndex), 72));
            }
            //先把空单元格加到表格中
            for (int rowCurPage = 0; rowCurPage < cp.getRowCount(); rowCurPage++) {
                for (int columnIndex = 0; columnIndex < cp.getColumnCount();
                     columnIndex++) {
                    DefaultTemplateCellElement ce =
                            new DefaultTemplateCellElement(columnIndex,
                                    currentRow + rowCurPage , 1, 1, null);
                    // Every position of the page grid first gets an empty 1x1 cell, so positions
                    // with no page cell still hold a cell.
                    addCellElement(ce);
                }
            }
            // 再加其他元素
            while (it.hasNext()) {
                CellElement cellElement = (CellElement) it.next();
                // Each page cell is placed at the current row offset with its spans, style and GUI
                // attributes; its show value, not its raw value, goes through tryValueConvert.
                DefaultTemplateCellElement cPage =
                        new DefaultTemplateCellElement(cellElement.getColumn(),
                                currentRow + cellElement.getRow() ,
                                cellElement.getColumnSpan(), cellElement.getRowSpan(), tryValueConvert(cellElement.getShowValue()));
                cPage.setStyle(cellElement.getStyle());
                //默认不重复显示表头和允许分页打印
                CellPageAttr cellPageAttr = new CellPageAttr();
                // Copied cells may break across pages and are not repeated as headers.
                cellPageAttr.setCanBreakOnPaginate(true);
                cellPageAttr.setRepeat(false);

                cPage.setCellPageAttr(cellPageAttr);
                cPage.setCellGUIAttr(cellElement.getCellGUIAttr());
                addCellElement(cPage);
            }
            // The offset grows by this page's row count, so the next page starts directly below
            // it.
            currentRow += pageRow - 0;
        }
    }

    @Override
    public FormElementCaseProvider generateElementFromImage(Widget widget, int maxWidth, int maxHeight, BufferedImage image) {
        // Builds a separate one-cell case whose A1 holds the image; column 0 width and row 0
        // height come from the pixel limits at 96 pixels per inch.
        FormElementCase elementCase = new FormElementCase();

        long width = FU.valueOfPix(maxWidth, 96).toFU();
        long height = FU.valueOfPix(maxHeight, 96).toFU();
        elementCase.setColumnWidth(0, FU.getInstance(width));
        elementCase.setRowHeight(0, FU.getInstance(height));
        elementCase.addCellElement(new DefaultTemplateCellElement(0, 0, 1, 1, image));
        return elementCase;
    }

    private Object tryValueConvert(Object showValue) {
        // Null shows as the empty string, numbers and dates become their text form, chart painters
        // become an image, and any other value is kept as it is.
        if(showValue == null) {
            return "";
        }
        if(showValue instanceof Number || showValue instanceof Date) {
            return GeneralUtils.objectToString(showValue);
        }
        if(showValue instanceof BaseChartPainter) {
            return ((BaseChartPainter) showValue).covertToImage();
        }
        return showValue;
    }

}
