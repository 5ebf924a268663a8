/*
 * Executes the element cases of a form through SequenceExecutor and gathers their results into a
 * page work book. The constructor clones every element case, registers each clone under the
 * original's name, and fills the inherited parallel lists plus names and results with one entry
 * per case, so index i means the same case everywhere. executeElements runs only named cases not
 * yet run, while executeAll loops next() and getExecutor() over the sequence; both then build the
 * book from the filled result slots. Every execution uses the single FORM_ACTOR.
 */
package com.fr.report.core.cell.form;
import com.fr.report.ResultWorkBookProvider;

import com.fr.cache.list.IntList;
import com.fr.form.FormProvider;
import com.fr.form.ui.ElementCaseEditorProvider;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ListMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the report blocks (element cases) of a form, as SheetSequenceExecutor runs the sheets of a
 * book: a block that a formula refers to (${block:A1}) is run first, each on a copy so that the
 * form itself is not changed.
 */
public class FormElementCaseExecutor extends SequenceExecutor {

    /**
     * The page actor, whose result sheets are the form's element case results.
     */
    private static final Actor FORM_ACTOR = new Actor() {
        // Each executed case gets an element case result sheet over its context.
        public AbstractResECWorkSheet createResultECWorkSheet(ReportContext2 context) {
            return new ElementCaseResultWorkSheet(context);
        }
    };

    /**
     * Original case names in form order; the result book names its reports with them.
     */
    private final List<String> names = new ArrayList<String>();
    /**
     * Parallel to names; a slot is null until its case has run.
     */
    private final List<ResultElementCase> results = new ArrayList<ResultElementCase>();

    public FormElementCaseExecutor(FormProvider formProvider, Map<String,Object> map) {
        super();
        List<ElementCaseEditorProvider> editors = formProvider.getElementCases();
        int count = editors.size();
        // A null map becomes an empty one, shared by every case executor and the result book.
        this.parameterMap = map == null ? new HashMap<String, Object>() : map;
        nameListMap = new ListMap(count);
        executed_mark = new IntList(count);
        executor_list = new ArrayList<SheetExecutor>(count);
        exe_info_list = new ArrayList<int[]>(count);
        exe_start_time_list = new ArrayList<Long>(count);
        for (ElementCaseEditorProvider editor : editors) {
            FormElementCase elementCase = (FormElementCase) editor.getElementCase();
            FormElementCase theCopy;
            try {
                // Execution works on the clone; a case that cannot be cloned aborts construction
                // with a RuntimeException.
                theCopy = (FormElementCase) elementCase.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
            names.add(elementCase.getName());
            nameListMap.put(elementCase.getName(), theCopy);
            executed_mark.add(NO_EXE_MARK);
            // The executor is a context over the copy, with the shared parameters, this executor
            // and the form.
            executor_list.add(new ReportContext2(theCopy, parameterMap, this, formProvider));
            exe_info_list.add(new int[count]);
            exe_start_time_list.add(null);
            results.add(null);
        }
    }

    /**
     * Runs the named blocks (with the blocks they refer to) and gives their results.
     */
    public ResultWorkBook executeElements(String[] blockNames) {
        // A null array runs nothing, since the condition checks it on every turn.
        for (int i = 0; blockNames != null && i < blockNames.length; i++) {
            int index = getTargetIndexByTargetName(blockNames[i]);
            // Unknown names give a negative index and are skipped, as are cases already executed.
            if (index >= 0 && executed_mark.get(index) == NO_EXE_MARK) {
                // Set first so addExecutor4Result stores the result in this case's slot.
                current_index = index;
                execute(executor_list.get(index));
            }
        }
        // The book holds every case that has a result so far, not only the named ones.
        return result();
    }

    /**
     * Runs every block of the form.
     */
    public ResultWorkBookProvider executeAll() {
        // Runs until next() reports no further case.
        while (next()) {
            execute(getExecutor());
        }
        return result();
    }

    private ResultWorkBook result() {
        ResultWorkBook book = new PageRWorkBook(parameterMap);
        for (int i = 0; i < results.size(); i++) {
            // Cases without a result are left out; each report is named after its case's original
            // name.
            if (results.get(i) != null) {
                book.addReport(names.get(i), (Report) results.get(i));
            }
        }
        return book;
    }

    protected long execute4Expand(SheetExecutor executor4EC) {
        // Expands the case with the form actor.
        return executor4EC.execute4Expand(FORM_ACTOR);
    }

    protected void addExecutor4Result(SheetExecutor executor4EC, long start_time) {
        // The result is cast to a result element case and stored at the slot of the running case.
        results.set(current_index, (ResultElementCase) executor4EC.execute4FormElementCase(FORM_ACTOR, start_time));
    }

    protected void addExecutor4Result(int index) {
        // Runs the case at the index with the start time recorded for it.
        results.set(index, (ResultElementCase) executor_list.get(index).execute4FormElementCase(FORM_ACTOR, exe_start_time_list.get(index)));
    }

    protected String getLiteralName(List targetSequence, int index) {
        // Formula references name cases through block interval literals, so the target name is
        // their block name.
        return ((BlockIntervalLiteral) targetSequence.get(index)).getBlockName();
    }

    public TemplateElementCase getTemplateByIndex(int index) {
        // Gives the executed clone, not the form's own element case.
        return (TemplateElementCase) nameListMap.getByIndex(index);
    }

    public ResultElementCase getResultByIndex(int index) {
        // Null while the case has not run.
        return results.get(index);
    }
}
