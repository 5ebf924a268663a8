package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * Keeps the blocks of a poly sheet apart when one of them changes size: the blocks under its old
 * bottom edge (and level with it) move down as far as that edge moved, the blocks right of its old
 * right edge (and level with it) move right as far as that edge moved.
 */
public class BlockShiftAction {

    public void shift(UnitRectangle newBounds, PolyWorkSheet sheet, UnitRectangle oldBounds) {
        // A null argument makes the call do nothing.
        if (sheet == null || newBounds == null || oldBounds == null) {
            return;
        }
        long oldBottom = end(oldBounds.y, oldBounds.height);
        long oldRight = end(oldBounds.x, oldBounds.width);
        // For example, old y=10 and height=20 with new y=10 and height=35 give oldBottom 30 and dy
        // 15. A shrink gives a negative delta and moves the blocks back up or left.
        long dy = end(newBounds.y, newBounds.height) - oldBottom;
        long dx = end(newBounds.x, newBounds.width) - oldRight;
        // When neither far edge moved, no block needs to move, even if the block itself was moved.
        if (dx == 0 && dy == 0) {
            return;
        }
        for (int i = 0; i < sheet.getBlockCount(); i++) {
            Block block = sheet.getBlock(i);
            // Only AbstractPolyECBlock blocks move. Chart blocks keep their place even when they
            // lie below or beside the block.
            if (!(block instanceof AbstractPolyECBlock)) {
                continue;
            }
            AbstractPolyECBlock other = (AbstractPolyECBlock) block;
            UnitRectangle bounds = other.getBounds();
            // This skips the resized block, found by equal old bounds. Any other block with
            // exactly the same bounds is skipped too.
            if (bounds == null || bounds.equals(oldBounds)) {
                continue;
            }
            // The two tests never both hold. Below needs the top at or past the old bottom, and
            // right needs vertical overlap, which puts the top above the old bottom.
            boolean below = dy != 0 && bounds.y.toFU() >= oldBottom && overlap(bounds.x, bounds.width, oldBounds.x, oldBounds.width);
            boolean right = dx != 0 && bounds.x.toFU() >= oldRight && overlap(bounds.y, bounds.height, oldBounds.y, oldBounds.height);
            if (below) {
                bounds.y = FU.getInstance(bounds.y.toFU() + dy);
            }
            if (right) {
                bounds.x = FU.getInstance(bounds.x.toFU() + dx);
            }
            if (below || right) {
                // without the sheet: the blocks this one meets were moved here already
                other.setBounds(bounds, null);
            }
        }
    }

    /**
     * Gives the far edge in FU: start plus size.
     */
    private static long end(UNIT start, UNIT size) {
        return start.toFU() + size.toFU();
    }

    private static boolean overlap(UNIT start1, UNIT size1, UNIT start2, UNIT size2) {
        // The inequalities are strict, so ranges that only meet at an edge, such as 0..10 and
        // 10..20, do not overlap.
        return start1.toFU() < end(start2, size2) && start2.toFU() < end(start1, size1);
    }
}
