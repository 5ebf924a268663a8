package com.fr.report.core.cell;

/**
 * An element that knows its left and up neighbours (parents) in an expanded report.
 */
public interface NeighborElement {

    /**
     * Each parent is itself a NeighborElement, so the chain can be walked upward.
     */
    NeighborElement getLeftNE();

    NeighborElement getUpNE();
}
