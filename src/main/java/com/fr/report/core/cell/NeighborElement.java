package com.fr.report.core.cell;

public interface NeighborElement {

    Object getLeftNE();

    Object getUpNE();
}
