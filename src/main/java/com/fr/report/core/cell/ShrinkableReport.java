package com.fr.report.core.cell;

/**
 * A result report that fits its cells to their content again after their values changed.
 */
public interface ShrinkableReport {

    /**
     * Call after values change, so cell sizes follow the new content.
     */
    void shrinkTOFit();
}
