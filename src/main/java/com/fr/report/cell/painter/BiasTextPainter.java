package com.fr.report.cell.painter;

public class BiasTextPainter {

    public String getText() {
        return null;
    }

    public void setText(String string) {
    }
}
