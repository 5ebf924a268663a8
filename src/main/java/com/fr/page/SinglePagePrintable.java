package com.fr.page;

/**
 * One page of a print job for the print applet, told by the paper of the report it comes from;
 * the applet asks for the page itself by its index.
 */
public class SinglePagePrintable extends BaseSinglePagePrintable {

    private final PaperSettingProvider paperSetting;

    /**
     * Stored as given. getPaperSetting returns this same reference.
     */
    public SinglePagePrintable(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }
}
