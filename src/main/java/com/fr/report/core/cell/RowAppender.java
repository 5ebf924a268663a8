package com.fr.report.core.cell;

public class RowAppender {

    public RowAppender(boolean b, int i, ReportContext2 reportContext2) {
    }
}
