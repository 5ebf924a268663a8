package com.fr.form.ui;

import com.fr.stable.xml.XMLable;

/**
 * 预定义控件: 按名字登记在控件管理中, 用时生成控件.
 */
public interface WidgetConfig extends XMLable {

    /**
     * 由配置生成一个新的控件
     */
    Widget toWidget();
}
