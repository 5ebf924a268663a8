package com.fr.form.ui;

/**
 * 带富文本样式的控件(样式由插件提供).
 */
public interface RichStyleWidgetProvider {
}
