package com.fr.report.core.cell;

public class ShrinkableReport {

    public Object shrinkTOFit() {
        return null;
    }
}
