/*
 * Checks that the light page clone of a shared optional attribute keeps the hyperlink and GUI
 * attribute entries.
 */
package com.fr.report.cell.cellattr.core.attribute;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SharedOptionalAttributeTest {

    @Test
    public void pageCloneKeepsHyperlinkAndGuiAttr() {
        OptionalAttribute attr = new SharedOptionalAttribute()
                .put(CellElementAttribute.HYPERLINK, "link")
                .put(CellElementAttribute.CELL_GUI_ATTR, "gui");

        // The clone must still answer both keys with the values put on the original.
        OptionalAttribute page = attr.lightClone4Page();
        assertEquals("link", page.get(CellElementAttribute.HYPERLINK));
        assertEquals("gui", page.get(CellElementAttribute.CELL_GUI_ATTR));
    }
}
