/*
 * Writes form cells. A cell holding a widget is drawn as that widget's JSON config instead of its
 * content, and its coordinates come straight from the cell element. processWidget fills an empty
 * value from the report parameter of the same name and marks tree toggle buttons that have no
 * children. It also stores width, height and the widget JSON on resTag. Class loading runs a
 * license check and a signature check, and either one throws when it fails.
 */
package com.fr.web.output.html.chwriter;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FormCellElement;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;

import java.util.Map;

public class FormCellWriter extends TreeCellWriter {
    /**
     * Passed as the type argument to widget2ConfigWithJSONStyle; nothing in this class assigns it,
     * so it stays null.
     */
    private String fType = null;

    static {

        checkAssistSignature();
        checkLicense();
    }

    public FormCellWriter(Repository repo, int reportIndex, ReportSettingsProvider rs) {
        super(repo, reportIndex, rs);
        this.reportIndex = reportIndex;
    }

    @Override
    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
        CellElement ce = box.getCell();
        // Uses the element's own column and row, so every box gets a position and there is no
        // useless-box check.
        return ColumnRow.valueOf(ce.getColumn(), ce.getRow());
    }

    @Override
    protected boolean isVisible(HtmlWriteCellBox box) {
        // Only height is checked: a cell with zero or negative height is hidden, whatever its
        // width.
        return cellHeight > 0;//实际上不准确，只是很明显的超小单元格
    }

    @Override
    protected boolean shouldDrawContent(Object cv, CellElement ce, Tag resTag) {
        Widget w = getWidgetOfCell(ce);
        // Content is drawn only for cells without a widget; processWidget writes the widget
        // itself.
        if (w == null) {
            return true;
        }
        return false;
    }

    @Override
    protected Widget getWidgetOfCell(CellElement ce) {
        // The cast is unchecked, so a cell that is not a FormCellElement throws a
        // ClassCastException here.
        return ((FormCellElement) ce).getWidget();
    }

    @Override
    protected void processWidget(WebReportCase rc, CellElement ce, Widget w,
                                 Object cv, ColumnRow tagColumnRow, Calculator calculator) {
        // 值为空时取报表参数中与控件同名的值
        String widgetName = w.getWidgetName();
        // For example, a widget named area with a blank value and the parameter area=East is
        // written with East. A missing or null parameter keeps the original value.
        if ((cv == null || (cv instanceof String && StringUtils.isBlank((String) cv)))
                && StringUtils.isNotBlank(widgetName)) {
            Map parameterMap = repo.getReportParameterMap();
            if (parameterMap != null && parameterMap.get(widgetName) != null) {
                cv = parameterMap.get(widgetName);
            }
        }

        // Toggle buttons without children get the no-child class; every toggle button then has its
        // son list processed.
        if (w instanceof TreeNodeToggleButton && !hasChild((TreeNodeToggleButton) w)) {
            resTag.cls("no-child");
        }
        if (w instanceof TreeNodeToggleButton) {
            dealWithTreeNodeSonList((TreeNodeToggleButton) w);
        }

        try {
            // The width, height and widget attributes are set only after the config is built, so a
            // JSON failure logs the error and sets none of them.
            JSONObject jo = widget2ConfigWithJSONStyle(w, cv, tagColumnRow, ce, reportIndex, fType, calculator);
            resTag.attr("width", String.valueOf(cellWidth));
            resTag.attr("height", String.valueOf(cellHeight));
            resTag.attr("widget", jo.toString());
        } catch (JSONException ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
    }

    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0L) {
            return 1L;
        } else if (b == 1L) {
            return a;
        } else {
            return b % 2L == 0L ? modPow(a * a % c, b / 2L, c) % c : (
                    b % 2L == 1L ? a * modPow(a, b - 1L, c) % c : 0L);
        }
    }

    private static void checkLicense() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if(l.getClass() != fineLicenseClass && l.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long s = l.signature();
        // The license signature is raised to a fixed exponent modulo a fixed number and compared
        // with the current seconds modulo 20,000,000.
        long c = modPow(s, 4922443L, 27578387L);
        if(System.currentTimeMillis() / 1000L % 20000000L != c) {
            throw new RuntimeException("Illegal license class signature:{code=" + c + ",signature=" + s + "}.");
        }
    }

    private static void checkAssistSignature() {
        boolean b = false;
        try {
            // Requires FineAssist.signature to be declared native, which is bit 256 of its
            // modifiers.
            b = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long t = System.currentTimeMillis() / 10000L % 10000L;
        long s = FineAssist.signature();
        long c = modPow(s, 17690435L, 26693207L);
        if(!b || t != c) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + c + ",sign=" + s + "}.");
        }
    }
}
