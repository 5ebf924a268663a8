/*
 * Evaluates the JavaScript attached to report result elements against a Calculator. It handles
 * either all float elements of a result case, or the hyperlinks and widget listeners of one cell.
 * Each run pushes a CurrentValueNameSpace with the element's value before its scripts and removes
 * it afterwards. Cell runs also push the cell onto the calculator's PE_CC_LIST list and pop it in
 * a finally block. Class initialization runs the assist and license checks.
 */
package com.fr.report.core.cell;

import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetDependProvider;
import com.fr.js.JavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.fun.Actor;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class CellScriptExecutor {
    static {
        checkAssistSignature();
        checkLicense();
    }

    /**
     * Each float element gets its own value namespace, and only its hyperlink scripts run, at the
     * locator's current position. Unlike the cell path, renderContent is not called first and the
     * cell stack is left untouched.
     */
    public static void runFloatElementScripts(ResultElementCase reportResult, Calculator rpcal) {
        Iterator fei = reportResult.floatIterator();
        while (fei.hasNext()) {
            FloatElement fe = (FloatElement) fei.next();
            CurrentValueNameSpace cvns = new CurrentValueNameSpace(fe.getValue());
            rpcal.pushNameSpace(cvns);
            if(fe.getNameHyperlinkGroup() != null) {
                NameJavaScriptGroup njsg = fe.getNameHyperlinkGroup();
                for (int i = 0; i < njsg.size(); i++) {
                    JavaScript js = njsg.getNameHyperlink(i).getJavaScript();
                    if (js == null) {
                        continue;
                    }
                    ScriptUtils.dealJavaScriptFormula(js, rpcal, rpcal.getLocator().getCurrent());
                }
            }
            rpcal.removeNameSpace(cvns);
        }
    }

    /**
     * Returns early only when there are no hyperlinks and dynamic JavaScript is off, since either
     * one alone still leaves work. The locator is set to the cell's result position and its
     * original position before any script runs. Hyperlink scripts run before widget listeners.
     */
    public static void runCellElementScripts(ResultCellElement2 tcr, Calculator tcc, Actor actor) {
        NameJavaScriptGroup njsg = tcr.getNameHyperlinkGroup();
        if (njsg == null && !actor.isDynamicJavaScript()) {
            return;
        }
        ColumnRow cr = ColumnRow.valueOf(tcr.getColumn(), tcr.getRow());

        tcc.getLocator().update(cr);
        tcc.getLocator().updateOriginal(tcr.getColumnRowFrom());

        CurrentValueNameSpace cvns = new CurrentValueNameSpace(tcr.getValue());
        tcc.pushNameSpace(cvns);
        runHyperlinkScripts(tcr, njsg, tcc);
        runWidgetScripts(tcr, tcc, actor);
        tcc.removeNameSpace(cvns);
    }

    /**
     * The calculator must already hold a LinkedList under PE_CC_LIST, used as a stack of cells
     * whose scripts are running; each push needs a matching pop.
     */
    public static void pushCellElement(CellElement tempCell, Calculator tcc) {
        LinkedList list = (LinkedList) tcc.getAttribute(ReportContext2.PE_CC_LIST);
        list.add(tempCell);
    }

    /**
     * removeLast throws NoSuchElementException on an empty list, so this must follow an earlier
     * push.
     */
    public static void popCellElement(Calculator tcc) {
        LinkedList list = (LinkedList) tcc.getAttribute(ReportContext2.PE_CC_LIST);
        list.removeLast();
    }

    /**
     * The cast is unchecked, so any cell reaching here while dynamic JavaScript is on must be a
     * WidgetAttrElem.
     */
    private static void runWidgetScripts(CellElement cr, Calculator tcc, Actor actor) {
        if (!actor.isDynamicJavaScript()) return;
        WidgetAttrElem fbe = (WidgetAttrElem) cr;

        Widget fw = fbe.getWidget();
        if (fw == null) {
            return;
        }
        pushCellElement(cr, tcc);
        try {
            if (isWidgetScriptable(actor, fw)) {
                int size = fw.getListenerSize();
                for (int i = 0; i < size; i++) {
                    JavaScript js = fw.getListener(i).getAction();
                    if (js == null) {
                        continue;
                    }
                    // Each listener's content is rendered with the calculator before its formulas
                    // are evaluated at the current locator position.
                    js.renderContent(tcc);
                    ScriptUtils.dealJavaScriptFormula(js, tcc, tcc.getLocator().getCurrent());
                }
            }
            // Runs even when no listener was scriptable, while the cell is still on the stack.
            setWidgetDependence(fw, tcc, cr);
        } finally {
            popCellElement(tcc);
        }
    }

    private static void runHyperlinkScripts(CellElement cr, NameJavaScriptGroup njsg, Calculator tcc) {
        if (njsg == null) {
            return;
        }
        pushCellElement(cr, tcc);
        try {
            for (int i = 0; i < njsg.size(); i++) {
                JavaScript js = njsg.getNameHyperlink(i).getJavaScript();
                if (js == null) {
                    continue;
                }
                js.renderContent(tcc);
                ScriptUtils.dealJavaScriptFormula(js, tcc, tcc.getLocator().getCurrent());
            }
        } finally {
            popCellElement(tcc);
        }
    }

    /**
     * Each dependency name is evaluated as a statement at this cell's position, with a leading $
     * stripped. Only the text before the first comma is kept, keyed by the unstripped name. E.g.
     * "$A1" evaluating to "x,y" stores "$A1" → "x".
     */
    private static void setWidgetDependence(Widget fw, Calculator tcc, CellElement cr) {
        if (!(fw instanceof WidgetDependProvider)) {
            return;
        }
        WidgetDependProvider wdp = (WidgetDependProvider) fw;
        String[] dependence = wdp.dependence(tcc);
        if (dependence == null || dependence.length <= 0) {
            return;
        }
        Map tm = new HashMap();
        for (int j = 0; j < dependence.length; j++) {
            String value = tcc.exStatement(ColumnRow.valueOf(cr.getColumn(), cr.getRow()), (dependence[j].startsWith("$") ? dependence[j].substring(1) : dependence[j]));

            if (value.contains(",")) {
                value = value.split(",")[0];
            }

            tm.put(dependence[j], value);
        }
        wdp.setDependenceMap(tm);

    }

    /**
     * A widget needs at least one listener, and either the actor has widgets or the widget is not
     * an editor; e.g. an editor with listeners is skipped when hasWidget is false.
     */
    private static boolean isWidgetScriptable(Actor actor, Widget fw) {
        return (actor.hasWidget() || !fw.isEditor()) && fw.getListenerSize() > 0;
    }


    /**
     * Square-and-multiply exponentiation done by recursion; e.g. base 2, index 3, mod 5:
     * 2·modPow(2,2) → modPow(4,1) = 4, and 2·4 mod 5 = 3.
     */
    private static long modPow(long base, long index, long mod) {
        base = base % mod;
        if (index == 0) return 1L;
        if (index == 1) return base;
        if (index % 2 == 0) {
            long t = modPow((base * base) % mod, index / 2L, mod) % mod;
            return t;
        } else if (index % 2 == 1L) {
            return (base * modPow(base, index - 1L, mod)) % mod;
        } else {
            return 0L;
        }
    }

    /**
     * The license must be exactly one of two classes loaded by name, and its signature raised
     * through modPow must match a value from the clock in seconds.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trialClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        boolean check = (license.getClass() == fineClass) || (license.getClass() == trialClass);
        if (!check) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // E.g. 1234567890123 ms gives 1234567890 s, which is 14567890 modulo 20000000.
        long check2 = System.currentTimeMillis() / 1000L % 20000000L;
        // 模幂运算校验签名
        long signature = license.signature();
        if (check2 != modPow(signature, 4922443L, 27578387L)) {
            throw new RuntimeException("Illegal license class signature:{code=" +
                    modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
        }
    }

    /**
     * FineAssist.signature must be native, and its result raised through modPow must equal the
     * clock counted in ten-second steps modulo 10000; otherwise class loading fails.
     */
    private static void checkAssistSignature() {
        // 检查FineAssist是否都符合条件
        boolean flag;
        try {
            flag = ((Modifier.NATIVE & FineAssist.class.getDeclaredMethod("signature", (Class<?>[]) null).getModifiers()) != 0);
        } catch (NoSuchMethodException ignore) {
            throw new RuntimeException(ignore);
        }
        long current = System.currentTimeMillis();
        long code = current / 10000L % 10000L;
        // 模幂运算校验签名
        long signature = FineAssist.signature();
        if (!flag || code != modPow(signature, 17690435L, 26693207L)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +
                    modPow(signature, 17690435L, 26693207L) + ",sign=" + signature + "}.");
        }
    }
}
