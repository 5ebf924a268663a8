package com.fr.report.poly;

import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ArrayUtils;

import java.util.Map;

/**
 * A block of cells in a poly sheet; it is executed like a worksheet.
 */
public class PolyECBlock extends AbstractPolyECBlock {

    public PolyECBlock() {
    }

    /**
     * A block of cells draws no grid lines of its own.
     */
    public int[] getVerticalLine() {
        return ArrayUtils.EMPTY_INT_ARRAY;
    }

    public int[] getHorizontalLine() {
        return ArrayUtils.EMPTY_INT_ARRAY;
    }

    protected SheetExecutor createSheetExecutor(TemplateReport report, AbstractPolyECBlock block, Map parameterMap, BlockSequenceExecutor sequence) {
        // The cast expects a PolyECBlock; any other AbstractPolyECBlock throws ClassCastException.
        return new ReportContext2(report, (PolyECBlock) block, parameterMap, sequence);
    }
}
