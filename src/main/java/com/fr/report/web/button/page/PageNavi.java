package com.fr.report.web.button.page;

import com.fr.form.ui.Button;

/**
 * Toolbar field: shows the page number and goes to the page typed in.
 */
public class PageNavi extends Button {

    public PageNavi() {
        super("Page");
    }

    @Override
    public String getXType() {
        // The type key for this field; its label is Page, not the page number.
        return "pagenavi";
    }
}
