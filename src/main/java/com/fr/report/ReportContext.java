package com.fr.report;

public class ReportContext {

    public static Object getInstance() {
        return null;
    }
}
