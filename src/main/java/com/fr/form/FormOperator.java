package com.fr.form;

import javax.swing.Icon;
import java.util.Map;

/**
 * 表单设计相关的操作, 由表单设计模块登记.
 */
public interface FormOperator {

    /**
     * 表单特有控件的图标
     */
    Map<Class, Icon> getFormIconMap();
}
