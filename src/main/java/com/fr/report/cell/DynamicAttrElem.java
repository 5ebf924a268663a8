package com.fr.report.cell;

import com.fr.base.present.Present;

/**
 * A cell whose present can be changed while it is shown (by a highlight).
 */
public interface DynamicAttrElem {

    /**
     * Takes the present the cell is to be shown with from now on.
     */
    void setPresent(Present present);
}
