package com.fr.report.poly;

import com.fr.stable.unit.UnitRectangle;
import com.fr.report.block.ResultBlock;

public abstract class ResultChartBlock implements ResultBlock {

    public Object getChartPainter() {
        return null;
    }

    public Object blockName;

    public Object chartPainter;

    public UnitRectangle getBounds() {
        return null;
    }

    public int getEffectiveWidth() {
        return 0;
    }

    public int getEffectiveHeight() {
        return 0;
    }
}
