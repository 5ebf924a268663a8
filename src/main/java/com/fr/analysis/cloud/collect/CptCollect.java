/*
 * Reads one CPT workbook template from the workspace and submits a metric record that summarizes
 * its structure. collect opens the file stream and parses it into a WorkBook. It then walks every
 * report's element cases cell by cell, tallying highlight conditions, formulas, dataset column
 * filters and parameters, and cell widgets. Parameter-panel widgets are added, widget listeners
 * are scanned for JavaScript usage through TplCollectHelper, and distinct named database
 * connections among the table data are counted. All counters and flags go into a string-keyed map
 * that is passed to TplCollectHelper.setPoly and then to MetricRegistry; a locked template or any
 * other failure is logged as a warning and nothing is submitted for that file.
 */
package com.fr.analysis.cloud.collect;

import com.fr.base.FRContext;
import com.fr.base.TableDataConnection;
import com.fr.base.extension.FileExtension;
import com.fr.data.impl.Connection;
import com.fr.exception.TplLockedException;
import com.fr.file.filetree.FileNode;
import com.fr.form.ui.RichStyleWidgetProvider;
import com.fr.form.ui.Widget;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;
import com.fr.invoke.Reflect;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.FormulaProvider;
import com.fr.stable.NameReference;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-file state, since all counters are locals of collect, so each call starts from zero
 * regardless of earlier files.
 */
public class CptCollect implements TemplateInfoCollect {

    /**
     * Keys of the submitted params map; FormCollect uses the same key strings, so both template
     * formats report under one shared schema.
     */
    private static final String TID = "tid";
    private static final String T_NAME = "tName";
    private static final String C_NUM = "cNums";
    private static final String FORM_NUM = "formNums";
    private static final String SHEET_NUM = "sheetNums";
    private static final String DS_NUM = "dsNums";
    private static final String COMP_FORM_NUM = "compFormNums";
    private static final String SUBMIT_NUM = "submitNums";
    private static final String FROZEN = "isFrozen";
    private static final String FOLD_TREE = "isFoldTree";
    private static final String WIDGET_NUM = "widgetNums";
    private static final String FILTER_NUM = "filterNums";
    private static final String INJECT_NUM = "injectNums";
    private static final String FORMULA = "formula";
    private static final String JS_API = "jsAPI";
    private static final String T_SIZE = "tSize";
    private static final String IMAGE_SIZE = "imgSize";
    private static final String LINE_ENGINE = "lineEngine";
    private static final String WIDGETS = "widgets";
    private static final String CONNECTION_NUM = "connectionNum";
    private static final String DICTIONARY = "dictionary";
    /**
     * Despite its name this is a semicolon, written after each formula's text, so formulas with
     * contents X and Y build the string "X;Y;".
     */
    private static final String COMMA = ";";

    /**
     * Cap for the formula and jsAPI strings; text longer than 1024 characters is cut with
     * substring(0, MAX_LENGTH - 1), keeping its first 1023 characters.
     */
    private static final int MAX_LENGTH = 1024;


    @Override
    public FileExtension extension() {
        return FileExtension.CPT;
    }

    @Override
    public void collect(FileNode node) {
        String filePath = node.getEnvPath();
        // try-with-resources closes the workspace stream whether parsing and collection succeed or
        // throw.
        try (InputStream stream = WorkContext.getWorkResource().openStream(filePath)) {
            WorkBook book = new WorkBook();
            book.readStream(stream);
            Map<String, Object> params = new HashMap<>();

            params.put(TID, book.getTemplateID());
            params.put(T_NAME, filePath);
            params.put(IMAGE_SIZE, TplCollectHelper.imageSize(filePath));
            params.put(T_SIZE, WorkContext.getWorkResource().length(filePath));
            params.put(SHEET_NUM, book.getReportCount());


            // The table data list is read by reflection through the field name tableDataList; a
            // null result makes size() throw, and the outer catch then logs the file without
            // submitting.
            List tableDataList = Reflect.on(book).field("tableDataList").get();
            params.put(DS_NUM, tableDataList.size());

            //遍历elementcase
            int colorNum = 0, submitNum = 0, formNum = 0, compFormNum = 0, widgetNum = 0, injectNum = 0, filterNum = 0;
            // These flags latch: once set to true they are never reset for this file, and their
            // checks stop running after the first hit.
            boolean frozen = false, foldTree = false, dictionary = false;
            StringBuilder formula = new StringBuilder();
            StringBuilder jsApi = new StringBuilder();
            boolean lineEngine = false;
            // widgets collects distinct widget descriptions, while widgetNum counts every widget
            // processed.
            JSONArray widgets = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
            // Gathers parameter-panel widgets first and cell widgets during the grid scan, so that
            // one loop below can process both.
            List<Widget> widgetList = new ArrayList<>();
            //参数面板控件
            try {
                // Any exception along this chain of getters is swallowed, so the template is still
                // collected, just without parameter-panel widgets.
                Collections.addAll(widgetList, book.getReportParameterAttr().getParameterUI().getAllWidgets());
            } catch (Exception ignored) {
            }
            // Every report in the workbook is scanned, matching the sheetNums value stored above.
            int size = book.getReportCount();
            for (int idx = 0; idx < size; idx++) {
                Report report = book.getReport(idx);
                Iterator it = report.iteratorOfElementCase();
                while (it.hasNext()) {
                    TemplateElementCase ec = (TemplateElementCase) it.next();
                    // The empty branch skips the frozen check once it is true, so isUseFrozen runs
                    // only until some element case satisfies it.
                    if (frozen);
                    else {
                        if (TplCollectHelper.isUseFrozen(ec)) {
                            frozen = true;
                        }
                    }
                    // Column-major scan over the full grid, which calls getTemplateCellElement
                    // columns × rows times, including for empty positions.
                    int columnSize = ec.getColumnCount(), rowSize = ec.getRowCount();
                    for (int col = 0; col < columnSize; col++) {
                        for (int row = 0; row < rowSize; row++) {
                            TemplateCellElement cellElement = ec.getTemplateCellElement(col, row);
                            // Empty positions and cells that TplCollectHelper.isHide reports
                            // contribute to no counter and add no widget.
                            if (cellElement == null || TplCollectHelper.isHide(cellElement, col, row)) {
                                continue;
                            }
                            HighlightGroup highlightGroup = cellElement.getHighlightGroup();
                            if (highlightGroup != null) {
                                // colorNum sums highlight condition counts, so two cells with 3
                                // and 1 highlights give 4.
                                colorNum += highlightGroup.size();
                            }
                            Object value = cellElement.getValue();
                            // The formula and DSColumn checks are independent instanceof tests; a
                            // plain value matches neither and only its widget and highlights
                            // count.
                            if (value instanceof FormulaProvider) {
                                FormulaProvider provider = (FormulaProvider) value;
                                formNum++;
                                // Every formula counts toward formNum, and only those that
                                // isComplexFormula accepts also count toward compFormNum.
                                if (TplCollectHelper.isComplexFormula(provider)) {
                                    compFormNum++;
                                }
                                formula.append(provider.getPureContent() + COMMA);
                            }
                            // filterNum counts dataset columns that have a condition, and
                            // injectNum sums their parameter counts; columns with 2 and 0
                            // parameters add 2.
                            if (value instanceof DSColumn) {
                                DSColumn column = (DSColumn) value;
                                if (column.getCondition() != null) {
                                    filterNum++;
                                }
                                injectNum += column.getParameters().length;
                            }
                            // Cell widgets are appended after the parameter-panel widgets.
                            if (cellElement.getWidget() != null) {
                                widgetList.add(cellElement.getWidget());
                            }
                        }
                    }
                }
                // Line engine and submit checks apply only to reports that are WorkSheet
                // instances.
                if (report instanceof WorkSheet) {
                    WorkSheet sheet = (WorkSheet) report;
                    if (sheet.getLayerReportAttr() != null) {
                        lineEngine = true;
                    }
                    // Looked up by the attribute name "ReportWriteAttr"; a null result means the
                    // sheet contributes no submit count.
                    ReportWriteAttr writeAttr = (ReportWriteAttr) sheet.getAttributeTarget("ReportWriteAttr");
                    if (writeAttr != null) {
                        int submitSize = writeAttr.getSubmitVisitorCount();
                        for (int index = 0; index < submitSize; index++) {
                            // Only submit visitors that report isBuiltin are counted, summed
                            // across all sheets.
                            if (writeAttr.getSubmitVisitor(index).isBuiltin()) {
                                submitNum++;
                            }
                        }
                    }
                }
            }
            // Web root path used to turn each relative JS import into a full file path for
            // getJSAPI.
            String webRoot = FRContext.getCommonOperator().getWebRootPath();
            for (Widget widget : widgetList) {
                // Rich-style widgets are skipped completely, so they are neither counted in
                // widgetNum nor listed in widgets.
                if (widget instanceof RichStyleWidgetProvider) {
                    continue;
                }
                int listenerSize = widget.getListenerSize();
                //JS API
                for (int index = 0; index < listenerSize; index++) {
                    // Each listener gets its own try, so a listener whose action is not a
                    // JavaScriptImpl fails the cast and is skipped without affecting the other
                    // listeners or widgets.
                    try {
                        JavaScriptImpl image = (JavaScriptImpl) widget.getListener(index).getAction();
                        int jsSize = image.getJSImportSize();
                        for (int i = 0; i < jsSize; i++) {
                            // getJSAPI appends into jsApi and is called with either an imported
                            // file path and null content, or, below, a null path and the inline
                            // script.
                            TplCollectHelper.getJSAPI(jsApi, StableUtils.pathJoin(webRoot, image.getJSImport(i)), null);
                        }
                        String content = image.getContent();
                        if (content != null) {
                            TplCollectHelper.getJSAPI(jsApi, null, content);
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (!foldTree) {
                    if (widget instanceof TreeNodeToggleButton) {
                        foldTree = true;
                    }
                }
                // Two widgets with the same toString text raise widgetNum by 2 but appear once in
                // widgets, because of the contains check.
                String description = widget.toString();
                if (!widgets.contains(description)) {
                    widgets.put(description);
                }
                if (!dictionary) {
                    // Once any widget satisfies isUseDictionary the flag stays true and later
                    // widgets are not checked.
                    dictionary = TplCollectHelper.isUseDictionary(widget);
                }
                widgetNum++;
            }
            // The set keeps distinct connection names, so two datasets on the same named
            // connection count as one connection.
            Set<String> cSet = new HashSet<>();
            for (Object data : tableDataList) {
                try {
                    // Table data that is not a TableDataConnection, or whose database is not a
                    // NameReference, is ignored, and an exception on one entry does not stop the
                    // others.
                    if (data instanceof TableDataConnection) {
                        TableDataConnection tableDataConnection = (TableDataConnection) data;
                        Connection connection = tableDataConnection.getDatabase();
                        if (connection instanceof NameReference){
                            cSet.add(((NameReference) connection).getName());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            int cSetSize = cSet.size();
            params.put(C_NUM, colorNum);
            params.put(SUBMIT_NUM, submitNum);
            params.put(FORM_NUM, formNum);
            params.put(COMP_FORM_NUM, compFormNum);
            params.put(FROZEN, frozen);
            params.put(FOLD_TREE, foldTree);
            params.put(WIDGET_NUM, widgetNum);
            params.put(FILTER_NUM, filterNum);
            params.put(INJECT_NUM, injectNum);
            String value = formula.toString();
            // A formula string of 1500 characters is stored as its first 1023 characters; one of
            // exactly 1024 is stored whole.
            params.put(FORMULA, value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH - 1) : value);
            value = jsApi.toString();
            params.put(JS_API, value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH - 1) : value);
            params.put(LINE_ENGINE, lineEngine);
            // The distinct widget descriptions are stored as the JSON array's string form, not as
            // an array object.
            params.put(WIDGETS, widgets.toString());
            params.put(CONNECTION_NUM, cSetSize);
            params.put(DICTIONARY, dictionary);
            // setPoly receives the value getPoly returns for this template id together with the
            // filled params, before submission.
            TplCollectHelper.setPoly(TplCollectHelper.getPoly(book.getTemplateID()), params);
            // Submits the map under point id "FR-F5005" with an empty second argument and
            // Original.EMBED.
            MetricRegistry.getMetric().submit(FocusPoint.create("FR-F5005", "", Original.EMBED, params));
        } catch (TplLockedException e) {
            FineLoggerFactory.getLogger().warn(node.getName() + " locked!");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(node.getName() + " " + e.getMessage(), e);
        }
    }
}
