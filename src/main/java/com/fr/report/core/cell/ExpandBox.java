package com.fr.report.core.cell;

import com.fr.report.core.box.BoxElement;

/**
 * A box of expanded elements of one template cell: its place in the template and the elements
 * it expanded into.
 */
public interface ExpandBox {

    int getColumnIndex();

    int getRowIndex();

    /**
     * The elements the box expanded into, one per expanded element.
     */
    BoxElement[] getSonBoxElement();
}
