/*
 * Checks that a block growing taller in a poly sheet moves the blocks under it down while keeping
 * the gap, and leaves blocks beside it in place.
 */
package com.fr.report.poly;

import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UnitRectangle;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PolyBlockShiftTest {

    /**
     * Each block is two inches wide and one inch tall at (x, y) and is added to the sheet.
     */
    private static PolyECBlock block(PolyWorkSheet sheet, float x, float y) {
        PolyECBlock block = new PolyECBlock();
        block.setWorksheet(sheet);
        block.setBounds(new UnitRectangle(new INCH(x), new INCH(y), new INCH(2), new INCH(1)));
        sheet.addBlock(block);
        return block;
    }

    @Test
    public void aTallerBlockPushesTheBlocksUnderItDown() {
        PolyWorkSheet sheet = new PolyWorkSheet();
        // Top spans x 0-2 and y 0-1. Under sits one inch below it at y 2, and aside at x 3 does
        // not overlap top's width.
        PolyECBlock top = block(sheet, 0, 0);
        PolyECBlock under = block(sheet, 0, 2);
        PolyECBlock aside = block(sheet, 3, 2);
        // Setting row 0 to three inches makes the top block taller, so under's expected y is the
        // new bottom plus the one-inch gap.
        top.setRowHeight(0, new INCH(3));

        UnitRectangle grown = top.getBounds();
        long bottom = grown.y.toFU() + grown.height.toFU();
        // the gap of one inch under the block is kept
        assertEquals(bottom + new INCH(1).toFU(), under.getBounds().y.toFU());
        // a block beside it stays where it was
        assertEquals(new INCH(2).toFU(), aside.getBounds().y.toFU());
    }
}
