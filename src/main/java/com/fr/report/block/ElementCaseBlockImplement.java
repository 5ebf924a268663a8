package com.fr.report.block;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.UnitRectangle;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.core.block.BlockSequenceExecutor;
import java.util.Map;
import com.fr.report.report.TemplateReport;
import com.fr.report.core.sheet.SheetExecutor;

import com.fr.report.cell.CellElementCaseCreator;

public abstract class ElementCaseBlockImplement extends AbstractElementCase {

    public ElementCaseBlockImplement(CellElementCaseCreator cellElementCaseCreator) {
    }

    public SheetExecutor createExecutor(TemplateReport report, Map parms, BlockSequenceExecutor context) {
        return null;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
    }

    public void setBounds(UnitRectangle bounds, PolyWorkSheet sheet) {
    }

    public void addPropertyListener(PropertyChangeListener l) {
    }

    public void firePropertyChange() {
    }

    public int[] getVerticalLine() {
        return null;
    }

    public int[] getHorizontalLine() {
        return null;
    }
}
