/*
 * Name space that resolves a sheet-interval literal such as sheet2!A1 against the calculation
 * context of the current result sheet. It reads the report from the calculator, asks that report's
 * context for the matching cells and turns them into a value. Any other kind of variable, a report
 * of another type or a missing context gives null.
 */
package com.fr.write.cal.sheet;

import com.fr.general.FArray;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.List;

/**
 * 校验时解析跨sheet的坐标(如 sheet2!A1): 在当前结果sheet的计算环境中找到对应sheet扩展后的格子.
 */
public class SheetInterval4CheckNameSpace extends AbstractNameSpace {

    /**
     * Holds no state, so one shared instance serves every calculator.
     */
    private static final SheetInterval4CheckNameSpace INSTANCE = new SheetInterval4CheckNameSpace();

    private SheetInterval4CheckNameSpace() {
    }

    public static SheetInterval4CheckNameSpace getInstance() {
        return INSTANCE;
    }

    @Override
    public Object getVariable(Object var, CalculatorProvider cal) {
        if (!(var instanceof SheetIntervalLiteral)) {
            return null;
        }
        Object report = cal.getAttribute(Report.KEY);
        if (!(report instanceof CalculatableResWorkSheet)) {
            return null;
        }
        ReportContext2 se = ((CalculatableResWorkSheet) report).getSE();
        if (se == null) {
            return null;
        }
        SheetIntervalLiteral literal = (SheetIntervalLiteral) var;
        List cells = se.resolveIntervalLiteral(se.getSheetSequenceExecutor(), literal.getSheetAtom(), literal.getSheetName());
        // A null list returns null, while an empty list returns Primitive.NULL, so callers can
        // tell the two cases apart.
        if (cells == null) {
            return null;
        }
        if (cells.isEmpty()) {
            return Primitive.NULL;
        }
        // One cell gives its bare value; two or more cells give an FArray of their values in list
        // order.
        if (cells.size() == 1) {
            return ((CellElement) cells.get(0)).getValue();
        }
        FArray<Object> values = new FArray<Object>();
        for (Object cell : cells) {
            values.add(((CellElement) cell).getValue());
        }
        return values;
    }
}
