/*
 * Serves read_w_content, the write-mode content of a report. actionCMD applies the fit parameters
 * from the request to the session, then calls the inherited readContent. readContent depends on
 * the overrides below for the frozen cell, a write-mode cell writer, editor output in the body,
 * and the declare record type. saveCellElement returns null, so no cell is saved. Loading the
 * class first runs verifyAssist and then verifyLicense, either of which throws if its check fails.
 */
package com.fr.web.core.actions;

import com.fr.general.DeclareRecordType;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.fit.FitUtil;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.data.CalculatableAction;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.write.main.WriteRWorkBook;
import com.fr.write.web.chwriter.WriteCellWriter;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteContentAction extends CalculatableAction implements ActionCMD {
    @Override
    public String getCMD() {
        return "read_w_content";
    }

    static {
        verifyAssist();
        verifyLicense();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Fit parameters are applied before readContent, so the content is read with them in
        // place.
        FitUtil.applyFitPara(req, sessionID);
        this.readContent(req, res, sessionID);
    }

    /**
     * The overload without a session ID is empty; requests arrive through the three-argument
     * version.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }

    /**
     * Returns null for reports that are not ECReport, or when there are no settings or no
     * write-frozen cell. Otherwise it returns a new ColumnRow built from the settings' column and
     * row, not the settings object itself.
     */
    protected ColumnRow getFrozenColumnRow(Report report) {
        if (!(report instanceof ECReport)) {
            return null;
        }
        ColumnRow result = null;
        ReportSettingsProvider ps = report.getReportSettings();
        if (ps != null) {
            ColumnRow column = ps.getWriteFrozenColumnRow();
            if (column != null) {
                // 按模板版本决定是否换算冻结行列
                if (report instanceof WriteECReport && ((WriteRWorkBook)report.getBook()).getXmlVersion() != null) {
                    if (((WriteRWorkBook)report.getBook()).getXmlVersion().isAfterWRITE_FROZEN_COLUMN_ROW()) {
                        return ((WriteECReport) report).getResultColumnRow(ColumnRow.valueOf(column.column, column.row));
                    }else{
                       return ColumnRow.valueOf(column.column, column.row);
                    }
                }else{
                    return ColumnRow.valueOf(column.column, column.row);
                }
            }
        }
        return result;
    }

    /**
     * The report must be a WriteECReport for this cast to succeed.
     */
    protected CellHtmlWriter createCellWriter(Repository ghost, int colWidth, Report report) {
        return new WriteCellWriter(ghost, colWidth, (WriteECReport) report);
    }

    protected void decorateBackgroundTag(Tag tag) {
        //nothing todo
    }

    protected void miscellaneous(Tag bodyTag, Repository repo) {
        __write_editor__with_EditComp(bodyTag, repo);
    }

    protected DeclareRecordType getDeclareRecordType() {
        return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
    }

    /**
     * Returns null instead of a saved cell.
     */
    @Override
    protected CellElement saveCellElement(Report report, CellElement ce) {
        //填报暂不支持
        return null;
    }

    /**
     * Square-and-multiply modular power. For example, powMod(3, 4, 5) squares to 4, then to 1, and
     * returns 1, which equals 81 % 5.
     */
    private static final long powMod(long a, long b, long p) {
        a = a % p;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }

        if (b % 2 == 0) {
            return powMod(a * a % p, b / 2, p) % p;
        } else if (b % 2 == 1) {
            return a * powMod(a, b - 1, p) % p;
        } else {
            return 0;
        }
    }

    /**
     * Passes only for the exact FineLicense or TrailLicense class. The signature, raised by powMod
     * with fixed constants, must also match the epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        License licen = FRCoreContext.getLicense();
        Class clss = null;
        Class clss2 = null;
        try {
            clss = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clss2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //不予置理
        }
        if (licen != null && licen.getClass() == clss || licen != null && licen.getClass() == clss2) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + licen.getClass().getName());
        }
        long signature = licen.signature();
        long sign = powMod(signature, 4922443l, 27578387);
        long timeStamp = System.currentTimeMillis() / 1000;
        if (timeStamp % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    /**
     * Throws when FineAssist.signature() is not native, or when its powMod result differs from the
     * current 10-second count modulo 10000.
     */
    private static void verifyAssist() {
        boolean asig = true;
        try {
            asig = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeStamp = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435l, 26693207);

        if (!asig || timeStamp != sign) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
