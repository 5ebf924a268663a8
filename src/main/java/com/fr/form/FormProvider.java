/*
 * A form seen as a table data source that also exposes its report block editors and the starting
 * values of its widgets.
 */
package com.fr.form;

import com.fr.data.TableDataSource;
import com.fr.form.ui.ElementCaseEditorProvider;

import java.util.List;
import java.util.Map;

/**
 * 表单作为报表块的数据来源: 数据集, 报表块, 以及控件的初始值.
 */
public interface FormProvider extends TableDataSource {

    List<ElementCaseEditorProvider> getElementCases();

    /**
     * 控件名(大写) -> 控件的初始值
     */
    Map<String, Object> getWidgetDefaultValueMap();
}
