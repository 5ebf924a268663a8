package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UnitRectangle;

import com.fr.stable.core.PropertyChangeListener;
import java.util.Map;

/**
 * A block of a poly template sheet: placed by its bounds, executed by its own executor, and
 * telling its listeners when it changes.
 */
public interface TemplateBlock extends Block {

    SheetExecutor createExecutor(TemplateReport report, Map parameterMap, BlockSequenceExecutor sequence);

    void setBlockAttr(PolyBlockAttr blockAttr);

    /**
     * The sheet may be null, as it is when BlockShiftAction moves blocks.
     */
    void setBounds(UnitRectangle bounds, PolyWorkSheet sheet);

    void addPropertyListener(PropertyChangeListener listener);

    void firePropertyChange();

    /**
     * The positions of the block's vertical grid lines.
     */
    int[] getVerticalLine();

    /**
     * Gives the positions of the block's horizontal grid lines; an empty array means none.
     */
    int[] getHorizontalLine();
}
