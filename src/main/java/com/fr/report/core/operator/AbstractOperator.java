/*
 * Shared base for operators that turn a cell box element's computed value into result cells and
 * later finish those cells. dealWithBENormal dispatches on the value: an FArray goes to
 * ArrayBoxBuilder through ArrayAccessor, a BaseFormula becomes one extended box cell placed from a
 * cached row/column map, a BiasTextPainter has its text rendered as a template first, and anything
 * else becomes one plain box cell. box2CellElement settles formula results and dealWithPresent
 * applies a Present, all against the Calculator given to the constructor. The static initializer
 * runs two checks when the class is initialized, and a failure stops the class from loading.
 */
package com.fr.report.core.operator;

import com.fr.base.BaseFormula;
import com.fr.base.TemplateUtils;
import com.fr.base.present.Present;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.core.cell.operator.array.ArrayBoxBuilder;
import com.fr.report.core.cell.operator.array.IndexedAccessor;
import com.fr.report.core.cell.BaseElementFactory;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.stable.fun.Actor;
import com.fr.report.stable.fun.SpecificOperator;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ExTool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义元素格公共处理方式，
 */
public abstract class AbstractOperator<BceType extends ResultCellElement2, Array extends FArray<Object>> implements SpecificOperator<BceType> {
    // modular exponentiation by repeated squaring
    private static long modPow(long base, long exponent, long modulus)        {
        // Reduces the base first, then squares it for even exponents and peels off one factor for
        // odd ones. Example modPow(3, 4, 5): 3*3%5=4 gives modPow(4, 2, 5), then 16%5=1 gives
        // modPow(1, 1, 5)=1, matching 81 % 5 = 1.
        long curBase = base % modulus;
        if (exponent == 0) {
            return 1;
        } else if(exponent == 1) {
            return curBase;
        } else if(exponent % 2 == 0) {
            long result = modPow((curBase * curBase) % modulus,exponent / 2, modulus) % modulus;
            return result;
        } else if(exponent % 2 == 1) {
            // Exponent minus one is even, so the next call takes the squaring branch.
            long result = (curBase * modPow(curBase,exponent - 1, modulus)) % modulus;
            return result;
        } else {
            return 0;
        }
    }    private static void verifyLicense() {
        // The license must be exactly one of two classes loaded through FineAssist's class loader;
        // getClass() identity rejects subclasses.
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // If either lookup fails, that class stays null and can never match a real license
            // class.
            ;
        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            // The signature raised to a fixed power modulo a fixed modulus must equal the current
            // epoch second taken modulo 20000000. It therefore only passes when the result matches
            // the second in which the check runs.
            long signature = license.signature();
            long code = modPow(signature,4922443L, 27578387L);
            long now = System.currentTimeMillis();
            long period = (long) 20000000;
            long current = now / 1000 % period;
            if (current != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }    private static void verifyFineAssist() {
        // FineAssist.signature must be declared native (256 is Modifier.NATIVE) and its value,
        // transformed the same way, must equal the current ten-second count modulo 10000.
        boolean isNative = false;

        try {
            Method signatureMethod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long now = System.currentTimeMillis();
        now /= 10000L;
        long period = 10000L;
        long current = now % period;
        long sign = FineAssist.signature();
        long code = modPow(sign,17690435L, 26693207L);
        if (!isNative || current != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }    static {
        // Runs once at class initialization, FineAssist check first; either exception aborts
        // initialization.
        verifyFineAssist();
        verifyLicense();
    }
    /**
     * Evaluation context used for template rendering, cached positions, presents and
     * page-calculation statements; set only by the constructor.
     */
    protected Calculator calculator;

    public AbstractOperator(Calculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public void dealWithPresent(BceType curCE, Actor actor, ExTool step) {
        // getPresent falls back to the source cell's present when the result cell has none.
        Present present = this.getPresent(curCE);
        if (present != null) {
            ColumnRow position = ColumnRow.valueOf(curCE.getColumn(), curCE.getRow());
            present.analyzeCorrelative(this.calculator, step, position);
            // The style is modified from the raw cell value. Then actor.present is called a second
            // time with the formatted value that the subclass chooses.
            actor.present(curCE, present, present.modifyCellStyle(curCE.getStyle(), curCE.getValue()));
            Object presentValueObj = present.present(this.getCurCePresentValue(curCE), this.calculator, position);
            actor.present((CellElement) curCE, present, presentValueObj);
        }
    }

    /**
     * Subclasses pick the value the present formats; ArrayOperator returns the cell's own value.
     */
    protected abstract Object getCurCePresentValue(BceType curCE);

    @Override
    public List<ResultCellElement2> dealWithBENormal(CellBoxElement be, Object v, BaseElementFactory factory, CalculatorKey cacheKey) {
        List val;
        if (v instanceof FArray) {
            FArray rArray = (FArray)v;
            // An array of n elements yields boxes built by ArrayBoxBuilder, reading each element
            // via elementAt(i).
            val = ArrayBoxBuilder.build(be, new ArrayAccessor<>(rArray), rArray.length(), factory);
        } else if (v instanceof BaseFormula) {
            val = this.dealWithBaseFormula(be, v, factory, this.calculator, cacheKey);
        } else {
            val = this.dealWithCommon(be, v, factory, this.calculator);
        }

        return val;
    }

    protected boolean isReserveFormula(FormulaProvider formula, Object v) {
        // MARK is compared by identity, so only that exact object defers the formula to page
        // calculation.
        return formula.isReserveInResult() || formula.isReserveOnWriteOrAnaly() || v == PageCalObj.MARK;
    }

    protected FormulaProvider wrapResultByFormula(FormulaProvider formula, Object v) {
        try {
            // Cloning keeps the shared formula's own result untouched. If cloning fails, the error
            // is logged and the original formula comes back without the new result.
            formula = (FormulaProvider)formula.clone();
            formula.setResult(v);
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return formula;
    }

    protected List<ResultCellElement2> dealWithCommon(CellBoxElement be, Object v, BaseElementFactory factory, Calculator calculator) {
        return (v instanceof BiasTextPainter ? this.dealWithBiasTextPainter(be, v, factory, calculator) : this.dealWithSimply(be, v, factory));
    }

    protected List<ResultCellElement2> dealWithBaseFormula(CellBoxElement be, Object v, BaseElementFactory factory, Calculator calculator, CalculatorKey cacheKey) {
        // Requires a Map stored under cacheKey, keyed by box element with int[] row/column values;
        // a missing map throws NullPointerException.
        Map rc = (Map)calculator.getAttribute(cacheKey);
        int[] rowcolumn = ((int[])rc.get(be));
        List result = new ArrayList();
        result.add(factory.createBoxCEExtend(rowcolumn, v, be));
        return result;
    }

    protected List<ResultCellElement2> dealWithBiasTextPainter(CellBoxElement be, Object v, BaseElementFactory factory, Calculator calculator) {
        BiasTextPainter btp = (BiasTextPainter)v;
        String text = btp.getText();
        ((BiasTextPainter)v).setText(TemplateUtils.renderTpl(calculator, text));
        return this.dealWithSimply(be, v, factory);
    }

    protected List<ResultCellElement2> dealWithSimply(CellBoxElement be, Object v, BaseElementFactory factory) {
        List result = new ArrayList();
        result.add(factory.createBoxCE(v, be));
        return result;
    }

    @Override
    public void box2CellElement(BceType boxCE, Actor actor, ExTool step) {
        Object v = boxCE.getValue();
        // Only formula values need settling; other values are left as they are.
        if (v instanceof BaseFormula) {
            this.dealWithFormula(boxCE, actor, (BaseFormula)v, step);
        }

    }

    protected void dealWithFormula(BceType boxCE, Actor actor, BaseFormula f, ExTool step) {
        Object boxFormula = boxCE.getBoxValueFormula();
        // Nothing happens unless the box value formula is a BaseFormula.
        if (boxFormula instanceof BaseFormula) {
            BaseFormula boxF = (BaseFormula)boxFormula;
            BaseFormula prev = f;
            // A MARK result is replaced by a PageCalObj built from the box formula. Formulas
            // needing relations go to the actor, and all others collapse to their computed result.
            if (f.getResult() == PageCalObj.MARK) {
                Object data = this.buildPageCalObj(boxCE.getColumn(), boxCE.getRow(), boxF.getContent());
                boxCE.setValue(data);
            } else if (this.needsRelation(actor, boxF)) {
                actor.buildRelation(step, this.calculator, prev, boxF, boxCE);
            } else {
                boxCE.setValue(prev.getResult());
            }
        }

    }

    private PageCalObj buildPageCalObj(int column, int row, String formulaContent) {
        // substring(1) drops the first character of the content before it is executed at this
        // cell's position.
        return new PageCalObj(this.calculator.exStatement(ColumnRow.valueOf(column, row), formulaContent.substring(1)));
    }

    private boolean needsRelation(Actor actor, BaseFormula formula) {
        // && binds tighter than ||: reserve-in-result always counts, while write/analysis
        // reservation counts only if the actor opts in.
        return formula.isReserveInResult() || actor.considerBuildRelation() && formula.isReserveOnWriteOrAnaly();
    }

    protected Present getPresent(ResultCellElement2 curCE) {
        return curCE.getPresent() != null ? curCE.getPresent() : curCE.getBeFrom().get_ce_from().getPresent();
    }

    @Override
    public ResultCellElement2 nail(List<BceType> result, int reportType, int width, BaseElementFactory aef) {
        // Merges all result cells into one value and anchors the new cell on the first element's
        // source box element; an empty list throws on get(0).
        Object value = CellElementValueConverter.cv_of_ce_array(result, true);
        CellBoxElement ce = result.get(0).getBeFrom();
        return aef.createBoxCE(value, ce);
    }

    /**
     * Inner class, so each accessor also holds its enclosing operator; it only forwards index
     * reads to the array.
     */
    public class ArrayAccessor<T extends FArray<Object>> implements IndexedAccessor<T> {
        protected T array;

        public ArrayAccessor(T array) {
            this.array = array;
        }

        @Override
        public Object get(int i) {
            return this.array.elementAt(i);
        }
    }
}
