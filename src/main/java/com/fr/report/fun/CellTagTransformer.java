package com.fr.report.fun;

import com.fr.script.Calculator;
import com.fr.stable.html.Tag;

/**
 * Changes the HTML tag of a cell (with its tooltip), a plug-in (found by the mark "CellTagTransformer").
 */
public interface CellTagTransformer {

    /**
     * This takes the cell's tag and returns the tag to use for it.
     */
    Tag process(Calculator calculator, Tag tag, String string, Object object);
}
