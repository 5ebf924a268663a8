// Stand-in for the maker's configuration library: print settings (print dialogs, fit to paper,
// the default print settings), in memory; read from the server configuration XML.
package com.fr.config;

import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * A single in-memory instance. readXML sets the three popup switches and fit-to-paper from
 * attributes, with each current value as the default, and never reads the print settings.
 */
public class PrintConfig implements XMLReadable {

    private static final PrintConfig INSTANCE = new PrintConfig();

    private final Conf<Boolean> flashFitPaper = Holders.simple(false);
    private final Conf<Boolean> popupFlashPrint = Holders.simple(true);
    private final Conf<Boolean> popupAppletPrint = Holders.simple(true);
    private final Conf<Boolean> popupPdfPrint = Holders.simple(true);
    private final Conf<PrintSettingsAttrMark> printSettings = Holders.obj(null, PrintSettingsAttrMark.class);

    public static PrintConfig getInstance() {
        return INSTANCE;
    }

    public boolean isFlashFitPaper() {
        return flashFitPaper.get();
    }

    public void setFlashFitPaper(boolean value) {
        flashFitPaper.set(value);
    }

    public boolean isPopupFlashPrint() {
        return popupFlashPrint.get();
    }

    public void setPopupFlashPrint(boolean value) {
        popupFlashPrint.set(value);
    }

    public boolean isPopupAppletPrint() {
        return popupAppletPrint.get();
    }

    public void setPopupAppletPrint(boolean value) {
        popupAppletPrint.set(value);
    }

    public boolean isPopupPdfPrint() {
        return popupPdfPrint.get();
    }

    public void setPopupPdfPrint(boolean value) {
        popupPdfPrint.set(value);
    }

    public PrintSettingsAttrMark getPrintSettings() {
        return printSettings.get();
    }

    public void setPrintSettings(PrintSettingsAttrMark settings) {
        printSettings.set(settings);
    }

    /** Reads the PrintAttrProvider element: the dialog switches and fit-to-paper. */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setPopupFlashPrint(reader.getAttrAsBoolean("popupFlashPrintSetting", isPopupFlashPrint()));
            setPopupAppletPrint(reader.getAttrAsBoolean("popupAppletPrintSetting", isPopupAppletPrint()));
            setPopupPdfPrint(reader.getAttrAsBoolean("popupPdfPrintSetting", isPopupPdfPrint()));
            setFlashFitPaper(reader.getAttrAsBoolean("fitPaper", isFlashFitPaper()));
        }
    }
}
