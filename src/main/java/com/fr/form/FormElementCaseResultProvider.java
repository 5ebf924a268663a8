package com.fr.form;

import com.fr.script.Calculator;

/**
 * 表单报表块的计算结果.
 */
public interface FormElementCaseResultProvider {

    /**
     * 按纸张缩放结果
     */
    void shrinkToFitPaper(Calculator calculator);
}
