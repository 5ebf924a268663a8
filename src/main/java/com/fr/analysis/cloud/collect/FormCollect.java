/*
 * Reads one FRM form template from the workspace and submits a metric record that summarizes its
 * structure under the same keys CptCollect uses. collect parses the stream into a Form and gathers
 * widgets by traversing the form's top-level container, then scans each embedded element case cell
 * by cell for highlights, formulas, dataset column filters and parameters, and cell widgets. The
 * widget loop scans listener JavaScript and dictionary and tree toggle usage, and table data
 * yields a count of distinct named connections. The map is passed to TplCollectHelper.setPoly,
 * then submitted to MetricRegistry; a failure is logged and nothing is submitted.
 */
package com.fr.analysis.cloud.collect;

import com.fr.base.FRContext;
import com.fr.base.TableDataConnection;
import com.fr.base.extension.FileExtension;
import com.fr.data.impl.Connection;
import com.fr.exception.TplLockedException;
import com.fr.file.filetree.FileNode;
import com.fr.form.main.Form;
import com.fr.form.main.WidgetGather;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.form.ui.RichStyleWidgetProvider;
import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WLayout;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;
import com.fr.invoke.Reflect;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.FormulaProvider;
import com.fr.stable.NameReference;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All per-file counters live inside collect, so repeated calls on different files share no state.
 */
public class FormCollect implements TemplateInfoCollect {

    /**
     * Key strings match CptCollect's so that form and workbook records can be read with the same
     * schema.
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
     * A semicolon written after each formula's text; contents X and Y become "X;Y;".
     */
    private static final String COMMA = ";";

    /**
     * Length cap for the formula and jsAPI strings; longer text keeps only its first 1023
     * characters.
     */
    private static final int MAX_LENGTH = 1024;


    @Override
    public FileExtension extension() {
        return FileExtension.FRM;
    }


    @Override
    public void collect(FileNode node) {
        String filePath = node.getEnvPath();
        // The workspace stream is closed by try-with-resources even when reading the form fails.
        try (InputStream stream = WorkContext.getWorkResource().openStream(filePath)) {
            Form form = new Form();
            form.readStream(stream);
            Map<String, Object> params = new HashMap<>();

            params.put(TID, form.getTemplateID());
            params.put(T_NAME, filePath);
            params.put(IMAGE_SIZE, TplCollectHelper.imageSize(filePath));
            params.put(T_SIZE, WorkContext.getWorkResource().length(filePath));
            // A form is always reported as a single sheet.
            params.put(SHEET_NUM, 1);


            // Table data is read by reflection through the field name tableDataList; a null result
            // makes size() throw into the outer catch, which skips submission.
            List tableDataList = Reflect.on(form).field("tableDataList").get();
            params.put(DS_NUM, tableDataList.size());


            int colorNum = 0, submitNum = 0, formNum = 0, compFormNum = 0, widgetNum = 0, injectNum = 0, filterNum = 0;
            // Latched flags: after the first hit they stay true and their checks are no longer
            // evaluated.
            boolean frozen = false, foldTree = false, dictionary = false;
            StringBuilder formula = new StringBuilder();
            StringBuilder jsApi = new StringBuilder();
            boolean lineEngine = false;
            JSONArray widgets = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);

            // Widget gathering starts from the form's top-level layout container.
            WLayout container = form.getContainer();
            List<Widget> widgetList = new ArrayList<>();
            int count = container.getWidgetCount();
            for (int index = 0; index < count; index++) {
                // Traversal starts from each direct child of the container, and the gather appends
                // every visited widget to widgetList; dealWithAllCards returns true so that cards
                // are included as well.
                Form.traversalFormWidget(container.getWidget(index), new WidgetGather() {
                    @Override
                    public void dealWith(Widget widget) {
                        widgetList.add(widget);
                    }

                    @Override
                    public boolean dealWithAllCards() {
                        return true;
                    }
                });
            }
            java.util.List<ElementCaseEditorProvider> elementCases = form.getElementCases();
            for (ElementCaseEditorProvider provider : elementCases) {
                // Each element case is cast to FormElementCase; any other implementation would
                // throw and abort the whole file through the outer catch.
                TemplateElementCase ec = (FormElementCase) provider.getElementCase();
                // The empty branch lets isUseFrozen run only until one element case satisfies it.
                if (frozen);
                else {
                    if (TplCollectHelper.isUseFrozen(ec)) {
                        frozen = true;
                    }
                }
                // Full column-by-row scan of the element case grid, visiting empty positions too.
                int columnSize = ec.getColumnCount(), rowSize = ec.getRowCount();
                for (int col = 0; col < columnSize; col++) {
                    for (int row = 0; row < rowSize; row++) {
                        TemplateCellElement cellElement = ec.getTemplateCellElement(col, row);
                        // Null cells and cells flagged by TplCollectHelper.isHide are skipped
                        // entirely.
                        if (cellElement == null || TplCollectHelper.isHide(cellElement, col, row)) {
                            continue;
                        }
                        HighlightGroup highlightGroup = cellElement.getHighlightGroup();
                        if (highlightGroup != null) {
                            // Highlight counts add up across cells; cells with 2 and 2 conditions
                            // give colorNum 4.
                            colorNum += highlightGroup.size();
                        }
                        Object value = cellElement.getValue();
                        // Formula cells raise formNum, complex ones also raise compFormNum, and
                        // their text is appended to the formula string.
                        if (value instanceof FormulaProvider) {
                            FormulaProvider provider1 = (FormulaProvider) value;
                            formNum++;
                            if (TplCollectHelper.isComplexFormula(provider1)) {
                                compFormNum++;
                            }
                            formula.append(provider1.getPureContent() + COMMA);
                        }
                        // A dataset column with a condition adds 1 to filterNum and adds its
                        // parameter count to injectNum.
                        if (value instanceof DSColumn) {
                            DSColumn column = (DSColumn) value;
                            if (column.getCondition() != null) {
                                filterNum++;
                            }
                            injectNum += column.getParameters().length;
                        }
                        // Widgets bound to cells join the layout widgets for the shared processing
                        // loop below.
                        if (cellElement.getWidget() != null) {
                            widgetList.add(cellElement.getWidget());
                        }
                    }
                }
            }
            // The web root is joined with each relative JS import path before getJSAPI reads it.
            String webRoot = FRContext.getCommonOperator().getWebRootPath();
            for (Widget widget : widgetList) {
                // Rich-style widgets contribute nothing: no JS scan, no count and no listing.
                if (widget instanceof RichStyleWidgetProvider) {
                    continue;
                }
                int listenerSize = widget.getListenerSize();
                //JS API
                for (int index = 0; index < listenerSize; index++) {
                    // Per-listener try: a non-JavaScriptImpl action throws on the cast and only
                    // that listener is skipped.
                    try {
                        JavaScriptImpl image = (JavaScriptImpl) widget.getListener(index).getAction();
                        int jsSize = image.getJSImportSize();
                        for (int i = 0; i < jsSize; i++) {
                            // Imported scripts are passed as a path with null content, and inline
                            // content as null path plus text.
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
                    // Becomes true once any processed widget is a TreeNodeToggleButton.
                    if (widget instanceof TreeNodeToggleButton) {
                        foldTree = true;
                    }
                }
                // Duplicate descriptions are listed once, but each widget still increments
                // widgetNum.
                String description = widget.toString();
                if (!widgets.contains(description)) {
                    widgets.put(description);
                }
                if (!dictionary) {
                    // isUseDictionary is evaluated only until the first widget that satisfies it.
                    dictionary = TplCollectHelper.isUseDictionary(widget);
                }
                widgetNum++;
            }
            // Counts distinct connection names; datasets sharing one named connection add 1 in
            // total.
            Set<String> cSet = new HashSet<>();
            for (Object data : tableDataList) {
                try {
                    // Entries that are not connections by name are ignored, and exceptions are
                    // swallowed per entry.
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
            // Text over 1024 characters is cut to 1023 characters; shorter text is kept unchanged.
            params.put(FORMULA, value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH - 1) : value);
            value = jsApi.toString();
            params.put(JS_API, value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH - 1) : value);
            params.put(LINE_ENGINE, lineEngine);
            // The distinct widget descriptions are stored as a JSON array string.
            params.put(WIDGETS, widgets.toString());
            params.put(CONNECTION_NUM, cSetSize);
            params.put(DICTIONARY, dictionary);
            // getPoly's result for this template id and the params map are handed to setPoly
            // before submission.
            TplCollectHelper.setPoly(TplCollectHelper.getPoly(form.getTemplateID()), params);
            // Submitted under point id "FR-F5005" with an empty second argument and
            // Original.EMBED.
            MetricRegistry.getMetric().submit(FocusPoint.create("FR-F5005", "", Original.EMBED, params));
        } catch (TplLockedException e) {
            FineLoggerFactory.getLogger().warn(node.getName() + " locked!");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(node.getName() + " " + e.getMessage(), e);
        }
    }
}
