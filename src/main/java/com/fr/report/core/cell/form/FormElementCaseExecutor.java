package com.fr.report.core.cell.form;
import com.fr.report.ResultWorkBookProvider;
import com.fr.form.FormElementCaseProvider;

import com.fr.form.FormProvider;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.cell.ReportContext2;
import java.util.List;
import java.util.Map;

public class FormElementCaseExecutor {

    public FormElementCaseExecutor(FormProvider formProvider, Map<String,Object> map) {
    }

    public int getCurrentSheetIndex() {
        return 0;
    }

    public FormElementCaseProvider getTemplateByIndex(int i) {
        return null;
    }

    public void checkTargetExecuteSequence(List list, ReportContext2 reportContext2) {
    }

    public ResultWorkBook executeElements(String[] strings) {
        return null;
    }

    public ResultWorkBookProvider executeAll() {
        return null;
    }
}
