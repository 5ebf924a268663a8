package com.fr.report.stable;

public class ReportConstants {

    public static Object PaperSizeNameSizeArray;
}
