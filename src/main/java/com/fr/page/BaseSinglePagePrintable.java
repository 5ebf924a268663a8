package com.fr.page;

/**
 * One page handed to the print applet: the paper it is printed on.
 */
public abstract class BaseSinglePagePrintable {

    /**
     * The paper this one page is printed on, as each subclass gives it.
     */
    public abstract PaperSettingProvider getPaperSetting();
}
