package com.fr.report.core;
import com.fr.third.v2.lowagie.text.html.IndentAttribute;

/**
 * The common part of the blocks (paragraphs, tables) of HTML content drawn in a cell: their CSS
 * padding and margin.
 */
public abstract class AbstractPdfBlock implements PdfBlock {

    /** The block's CSS margin; none until its element gives one. */
    public IndentAttribute getMargin() {
        return margin;
    }

    /**
     * Public and mutable. getMargin hands out the field itself, so edits change this block.
     */
    public IndentAttribute padding = new IndentAttribute();

    public IndentAttribute margin = new IndentAttribute();
}
