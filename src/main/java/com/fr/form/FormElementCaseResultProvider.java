/*
 * Result of computing a form's report block, which can be shrunk to fit paper, given report
 * settings and turned into a page set for a paper setting.
 */
package com.fr.form;

import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.script.Calculator;

/**
 * 表单报表块的计算结果.
 */
public interface FormElementCaseResultProvider {

    /**
     * 按纸张缩放结果
     */
    void shrinkToFitPaper(Calculator calculator);

    void setReportSettings(ReportSettingsProvider reportSettings);

    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);
}
