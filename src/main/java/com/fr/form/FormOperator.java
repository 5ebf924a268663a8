package com.fr.form;

import com.fr.form.ui.Widget;

import javax.swing.Icon;
import java.util.Map;

/**
 * 表单设计相关的操作, 由表单设计模块登记.
 */
public interface FormOperator {

    /**
     * 表单特有控件的图标
     */
    Map<Class<? extends Widget>, Icon> getFormIconMap();
}
