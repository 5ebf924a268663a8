package com.fr.report.core.cell;

public class PageCounter {

    public PageCounter(int i) {
    }

    public int getCount() {
        return 0;
    }

    public void advance(int i) {
    }

    public PageCounter() {
    }
}
