package com.fr.report.cell.painter;

/**
 * A cell value drawn as a slash header: texts split along the cell's diagonals. Its text may hold
 * ${...} parameters that are filled in when the cell is calculated.
 */
public class BiasTextPainter {

    /**
     * Null until setText is called. It may still hold unfilled ${...} parameters.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
