package com.fr.base.print;

import java.io.Serializable;

/**
 * The print choices of one report session: which sheets to print ("3" or "2-4", one-based) and
 * the scale in percent.
 */
public class PrintSessionConfig implements Serializable {

    private String printSheets = "";
    private int scaleFactorInPercent = 100;

    public String getPrintSheets() {
        return printSheets;
    }

    /**
     * Sets the sheets to print when the text is empty (all sheets), a sheet number, or a range
     * "a-b" with 1 &lt;= a &lt;= b &lt;= reportCount; returns whether it was accepted.
     */
    public boolean setPrintSheets(String sheets, int reportCount) {
        // Null and blank text both mean all sheets, and spaces around the text are ignored.
        String s = sheets == null ? "" : sheets.trim();
        if (s.length() == 0) {
            printSheets = "";
            return true;
        }
        try {
            int from;
            int to;
            // A leading minus, as in "-3", leaves an empty start, so the parse fails and false is
            // returned.
            int dash = s.indexOf('-');
            if (dash < 0) {
                from = to = Integer.parseInt(s);
            } else {
                from = Integer.parseInt(s.substring(0, dash).trim());
                to = Integer.parseInt(s.substring(dash + 1).trim());
            }
            // Refuses zero, reversed ranges and sheets past reportCount. On false, printSheets
            // keeps its old value.
            if (from < 1 || to < from || to > reportCount) {
                return false;
            }
            // Stored in normal form: " 3 - 3 " becomes "3" and "2 - 4" becomes "2-4".
            printSheets = from == to ? String.valueOf(from) : from + "-" + to;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int getScaleFactorInPercent() {
        return scaleFactorInPercent;
    }

    public void setScaleFactorInPercent(int scaleFactorInPercent) {
        this.scaleFactorInPercent = scaleFactorInPercent;
    }
}
