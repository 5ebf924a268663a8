package com.fr.report.core;
import com.fr.report.report.Report;

public class PackedReport {

    public Report getPackee() {
        return null;
    }
}
