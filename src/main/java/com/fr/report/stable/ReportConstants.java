package com.fr.report.stable;

import com.fr.base.PaperSize;

/**
 * Holds only static constants; each row is a mutable Object array, so changing an entry changes it
 * for every reader.
 */
public class ReportConstants {

    /**
     * The predefined papers as {name, PaperSize} pairs: the page setup dialog shows the names
     * and sends one back.
     */
    public static final Object[][] PaperSizeNameSizeArray = {
            {"Letter", PaperSize.PAPERSIZE_LETTER},
            {"Legal", PaperSize.PAPERSIZE_LEGAL},
            {"Tabloid", PaperSize.PAPERSIZE_TABLOID},
            {"Ledger", PaperSize.PAPERSIZE_LEDGER},
            {"HalfLetter", PaperSize.PAPERSIZE_HALFLETTER},
            {"Note", PaperSize.PAPERSIZE_NOTE},
            {"A3", PaperSize.PAPERSIZE_A3},
            {"A4", PaperSize.PAPERSIZE_A4},
            {"A5", PaperSize.PAPERSIZE_A5},
            {"A6", PaperSize.PAPERSIZE_A6},
            {"B4", PaperSize.PAPERSIZE_B4},
            {"B5(JIS)", PaperSize.PAPERSIZE_B5_JIS},
    };
}
