package com.fr.base.chart.result;

import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.stable.script.CalculatorKey;

/**
 * What a chart on report cells needs to compute its data: the executor of the sheet, the cell
 * the chart is in and the key of the calculation cache.
 */
public class CompatiblePara {

    /**
     * All three are fixed at construction; the getters hand back the same references.
     */
    private final SuperExecutor superExecutor;
    private final BoxCEProvider box;
    private final CalculatorKey peCcList;

    public CompatiblePara(SuperExecutor superExecutor, BoxCEProvider box, CalculatorKey peCcList) {
        this.superExecutor = superExecutor;
        this.box = box;
        this.peCcList = peCcList;
    }

    public SuperExecutor getSuperExecutor() {
        return superExecutor;
    }

    public BoxCEProvider getBox() {
        return box;
    }

    /**
     * The cache key given to the constructor as peCcList.
     */
    public CalculatorKey getPE_CC_LIST() {
        return peCcList;
    }
}
