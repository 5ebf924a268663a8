package com.fr.report.poly;

public class PolyChartBlock implements TemplateBlock {

    public Object getChartCollection() {
        return null;
    }
}
