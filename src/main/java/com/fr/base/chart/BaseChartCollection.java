package com.fr.base.chart;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.base.chart.result.CompatiblePara;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * The charts of a cell or float element, as the report engine sees them: it moves their
 * formulas with the cells, evaluates them, and turns the collection into a painter when the
 * report is computed.
 */
public abstract class BaseChartCollection implements XMLable {

    /**
     * Kept fixed so collections serialized earlier still deserialize.
     */
    private static final long serialVersionUID = -1129823302566963346L;

    /**
     * 1.0 means fonts are not scaled.
     */
    private double fontScale = 1.0;
    /**
     * Not serialized: null after deserialization until set again.
     */
    private transient CompatiblePara compatiblePara;

    /**
     * Hands every formula of the charts to the processor.
     */
    public abstract void dealFormula(FormulaProcessor processor);

    /**
     * Evaluates the formulas of the charts with the calculator.
     */
    public abstract void calculateFormula(CalculatorProvider calculator);

    /**
     * @return the cells and parameters the charts depend on
     */
    public abstract String[] dependence(CalculatorProvider calculator);

    /**
     * @return the painter of the computed charts, formulas evaluated first
     */
    public abstract BaseChartPainter createResultChartPainter(Calculator calculator, WebChartIDInfo info, int width, int height);

    /**
     * @return the painter of the computed charts, formulas as they are
     */
    public abstract BaseChartPainter createResultChartPainterWithOutDealFormula(Calculator calculator, WebChartIDInfo info, int width, int height);

    public void setCompatiblePara(CompatiblePara compatiblePara) {
        this.compatiblePara = compatiblePara;
    }

    public CompatiblePara getCompatiblePara() {
        return compatiblePara;
    }

    public double getFontScale() {
        return fontScale;
    }

    public void setFontScale(double fontScale) {
        this.fontScale = fontScale;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: fontScale is copied, and the compatiblePara object is shared with the
        // clone.
        return super.clone();
    }
}
