/*
 * Resolves three kinds of variable lookup during formula calculation: a cell range in the current
 * report, a range prefixed with a sheet name, and a dataset function call. Range lookups collect
 * each existing cell inside the bounds and pass its raw value to dealWithValue, which subclasses
 * implement to decide how formula values become results. Class initialisation runs two environment
 * checks first, so a subclass cannot load if either of them throws. Any other parameter type, or a
 * lookup that finds nothing, yields null.
 */
package com.fr.report.core.namespace;

import com.fr.general.FArray;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.cell.RangeUtils;
import com.fr.report.core.data.SEDataSetFunction;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.Primitive;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 解析单元格区域、跨sheet区域及数据集函数的取值
 */
public abstract class CellValueNameSpace extends AbstractNameSpace {

    static {
        // Runs once when this class is initialised, which happens before any subclass's static
        // block.
        checkFineAssist();
        checkLicense();
    }

    @Override
    public Object getVariable(Object parameter, CalculatorProvider cal) {
        if(parameter instanceof ColumnRowRange) {
            // The current report is read from the calculator under Report.KEY; if it is absent,
            // getColumnRowRangeValue returns null.
            return getColumnRowRangeValue((Report) cal.getAttribute(Report.KEY), (ColumnRowRange) parameter, cal);
        } else if(parameter instanceof SheetIntervalLiteral) {
            SheetIntervalLiteral si = (SheetIntervalLiteral)parameter;
            // Only sheet-qualified ranges are handled; any other sheet atom falls through to the
            // final null.
            if(si.getSheetAtom() instanceof ColumnRowRange) {
                Report report = (Report) cal.getAttribute(Report.KEY);
                if(report != null) {
                    FineBook book = report.getBook();
                    int tbcount = book.getReportCount();
                    for(int i = 0; i < tbcount; i++) {
                        // Sheets are matched by exact name and the first match wins; if no sheet
                        // has that name the method ends with null.
                        if(book.getReportName(i).equals(si.getSheetName())) {
                            return getColumnRowRangeValue(book.getReport(i), (ColumnRowRange)si.getSheetAtom(), cal);
                        }
                    }
                }
            }

        } else if(parameter instanceof DatasetFunctionCall) {
            Report report = (Report) cal.getAttribute(Report.KEY);
            // Dataset functions are resolved only on a CalculatableResWorkSheet that has a
            // ReportContext2; in every other case the result is null.
            if(report instanceof CalculatableResWorkSheet) {
                ReportContext2 se = ((CalculatableResWorkSheet) report).getSE();
                if(se != null) {
                    // A new SEDataSetFunction is built around that context on each call.
                    SEDataSetFunction function = new SEDataSetFunction(se);

                    return function.resolveDatasetFunction((DatasetFunctionCall)parameter);
                }
            }
        }

        return null;
    }

    private Object getColumnRowRangeValue(Report report, ColumnRowRange range, CalculatorProvider cal) {
        if(report == null || range == null) {

            return null;
        }

        ColumnRowLiteral c1 = range.getFrom(), c2 = range.getTo();

        // Ranges whose endpoints carry a condition are not resolved here and give null.
        if(c1 != null && c1.getCondition() != null) {

            return null;
        }

        if(c2 != null && c2.getCondition() != null) {

            return null;
        }

        int[] region = RangeUtils.rangeToBounds(range);
        // rangeToBounds marks a range it cannot bound with Integer.MAX_VALUE in its first slot;
        // otherwise the four slots are passed in order to intersect.
        if(region[0] == Integer.MAX_VALUE) {

            return null;
        }
        // The report is cast to ECReport, so a report of another type fails here with a
        // ClassCastException.
        Iterator iter = ((ECReport)report).intersect(region[0], region[1], region[2], region[3]);
        List values = new ArrayList();
        while(iter.hasNext()) {
            CellElement p = (CellElement)iter.next();
            // Cells for which isExist is false are left out and do not count towards the result
            // size.
            if(!p.isExist()) {
                continue;
            }

            values.add(dealWithValue(cal, report, p, p.getValue()));
        }


        Object re;
        // Result shape: no cells gives Primitive.NULL, one cell gives its value, several give an
        // FArray in iteration order; for example, three existing cells yield an FArray of three
        // values.
        if(values.size() == 0) {
            re = Primitive.NULL;
        } else if(values.size() == 1) {
            re = values.get(0);
        } else {
            re = new FArray(values);
        }

        // A single cell whose processed value is null also becomes Primitive.NULL, so null is
        // returned only from the early exits above.
        if(re == null) {
            re = Primitive.NULL;
        }

        return re;
    }

    /**
     * Turns one cell's stored value into the value formulas see; it is called once per existing
     * cell in range order, with the report that owns the cell, which for a sheet-qualified range
     * is that sheet.
     */
    protected abstract Object dealWithValue(CalculatorProvider cal, Report report, CellElement p, Object value);

    /**
     * Same recursive square-and-multiply modular power as in the subclasses; only the two checks
     * below use it.
     */
    private static long modPow(long base, long exp, long mod) {
        base = base % mod;
        if (exp == 0) {
            return 1;
        }
        if (exp == 1) {
            return base;
        }
        if (exp % 2 == 0) {
            return modPow(base * base % mod, exp / 2, mod) % mod;
        }
        if (exp % 2 == 1) {
            return base * modPow(base, exp - 1, mod) % mod;
        }
        return 0; // Should never touch here.
    }

    // 校验许可证类型及其签名
    private static void checkLicense() {
        // Accepts only a license whose runtime class is one of two classes loaded through
        // FineAssist's class loader; if loading fails both stay null and the check throws.
        final License license = FRCoreContext.getLicense();
        Class fl = null;
        Class tl = null;
        try {
            fl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            tl = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // Ignore, To do nothing.
        }
        if (license.getClass() != fl && license.getClass() != tl) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        final long s = license.signature();
        final long v = modPow(s, 4922443, 27578387);
        // Compares the transformed signature with the current time in seconds modulo 20000000, so
        // the result depends on the second of initialisation.
        if ((System.currentTimeMillis() / 1000) % 20000000 != v) {
            throw new RuntimeException("Illegal license class signature:{code=" + v + ",signature=" + s + "}.");
        }
    }

    // 校验FineAssist.signature为native方法且其签名有效
    private static void checkFineAssist() {
        boolean isSystemMethod = false;
        try {
            // Throws wrapped in a RuntimeException if FineAssist declares no method named
            // signature.
            isSystemMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // d counts ten-second steps modulo 10000; the check passes only if signature is native and
        // its transformed value equals d.
        final long d = (System.currentTimeMillis() / 10000) % 10000;
        final long s = FineAssist.signature();
        final long v = modPow(s, 17690435, 26693207);
        if (!isSystemMethod || d != v) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + v + ",sign=" + s + "}.");
        }
    }
}
