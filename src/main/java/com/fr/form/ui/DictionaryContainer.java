/*
 * Interface for widgets that map stored model values to shown view values through a dictionary.
 * getViewValue and getModuleValue are the two directions, and each is given the calculator,
 * session info and request used to evaluate the dictionary.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.script.Calculator;
import com.fr.web.core.TemplateSessionIDInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * 有数据字典(实际值与显示值对应)的控件.
 */
public interface DictionaryContainer {

    Dictionary getDictionary();

    void setDictionary(Dictionary dictionary);

    /**
     * 字典里的数据是否去掉重复项
     */
    boolean isRemoveRepeat();

    /**
     * 由实际值得到显示值
     */
    Object getViewValue(Object modelValue, Calculator calculator, TemplateSessionIDInfo sessionIDInfo, HttpServletRequest request);

    /**
     * 由显示值得到实际值
     */
    Object getModuleValue(Object viewValue, Calculator calculator, TemplateSessionIDInfo sessionIDInfo, HttpServletRequest request);
}
