/*
 * Abstract Button base whose two constructors only delegate to Button's constructors.
 */
package com.fr.form.ui;

/**
 * 放在格子里的功能按钮(插入行, 删除行, 提交等), 由各功能按钮实现.
 */
public abstract class CustomButton extends Button {

    public CustomButton() {
    }

    public CustomButton(String text) {
        super(text);
    }
}
