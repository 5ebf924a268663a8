/*
 * Provides the recalculation hooks for fill-in reports: it gets or creates write cells, builds the
 * calculator used for recalculation, and writes each cell's display value under "pv" and its
 * hyperlinks under "hy" into the JSON sent back. The rendering hooks from DataAction return null
 * or do nothing here. The static initializer repeats the same license and FineAssist signature
 * checks as DataAction, with its own private copies of the helpers.
 */
package com.fr.web.data;

import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.js.HyperlinkUtils;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.FineBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.JSONReportUtils;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

public class WriteCalCell extends CalculatableAction {

    static {
        checkFineAssist();
        checkLicense();
    }

    /**
     * Returns an empty array rather than null when the group is null; otherwise each hyperlink
     * gives one JSON object from its script, with its name added under "name".
     */
    public static JSONArray createJSONArray4Mobile(NameJavaScriptGroup nameHyperLinkGroup, Repository constructor) throws JSONException {
        if (nameHyperLinkGroup != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0, size = nameHyperLinkGroup.size(); i < size; i++) {
                NameJavaScript javaScript = nameHyperLinkGroup.getNameHyperlink(i);
                JSONObject jo = javaScript.getJavaScript().createJSONObject(constructor);
                jo.put("name", javaScript.getName());
                jsonArray.put(jo);
            }
            return jsonArray;
        }
        return new JSONArray();
    }

    @Override
    protected CellElement saveCellElement(Report rpt, CellElement temp) {
        WriteECReport writeReport = (WriteECReport) rpt;
        // Looks up the write cell at the position of temp and creates and adds an empty one if
        // none exists, so the returned cell is always non-null.
        WriteCellElement ice = writeReport.getWriteCellElement(temp.getColumn(), temp.getRow());
        if (ice == null) {
            ice = new DefaultWriteCellElement(temp.getColumn(), temp.getRow());
            writeReport.addCellElement(ice, false);
        }
        // INIT_NULL marks a cell whose original value was never recorded, so the value seen on the
        // first save is kept as the original and later saves leave it alone.
        if (ice.getOriValue() == Constants.INIT_NULL) {
            ice.setOriValue(ice.getValue());
        }

        return ice;
    }

    @Override
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
        Calculator c = Calculator.createCalculator();
        // The context book serves as the table data source, and the simple cell value namespace is
        // pushed so formulas can resolve cell values during recalculation.
        c.setAttribute(TableDataSource.KEY, sessionIDInfor.getContextBook());

        c.pushNameSpace(SimpleCellValueNameSpace.getInstance());

        return c;
    }

    @Override
    protected void doPresent4Recal(JSONObject jo, Calculator c, FineBook book, RelationElem re, CellElement ce,
                                   Object value) throws Exception {
        // 按单元格的形态计算显示值
        WriteCellElement wce = (WriteCellElement) ce;
        // Cells without a present setting add no "pv" key.
        if (wce.getPresent() != null) {
            c.setAttribute(Report.KEY, book.getReport(re.getSheetIndex()));
            // The calculator is pointed at this cell's sheet and position before presenting, so
            // relative references in the present formula resolve against this cell.
            c.getLocator().update(ColumnRow.valueOf(wce.getColumn(), wce.getRow()));
            jo.put("pv", JSONReportUtils.object2JSONable(wce.getPresent().present(value, c)));
        }
    }

    @Override
    protected void doHyperlink4Recal(JSONObject jo, FineBook book, RelationElem re, CellElement cell, ReportRepositoryDeal constructor) throws Exception {
        // Cells without a hyperlink group add no "hy" key.
        if (cell.getNameHyperlinkGroup() == null) {
            return;
        }

        // Mobile devices get the hyperlinks as a JSON array; other clients get a ready-to-run
        // FR.doHyperlink call string with true as the third argument.
        if (constructor != null && constructor.getDevice().isMobile()) {
            jo.put("hy", createJSONArray4Mobile(cell.getNameHyperlinkGroup(), constructor));
        } else {
            jo.put(
                    "hy",
                    "FR.doHyperlink(event||window.event, " + HyperlinkUtils.writeJSLinkContent(cell.getNameHyperlinkGroup(), constructor) + ", true)"
            );
        }
    }

    @Override
    protected DeclareRecordType getDeclareRecordType() {
        return null;
    }

    @Override
    protected CellHtmlWriter createCellWriter(Repository reportRepository, int sheetIndex, Report report) {
        return null;
    }

    @Override
    protected void decorateBackgroundTag(Tag repTabBgPane) {
        //does nothing
    }

    @Override
    protected ColumnRow getFrozenColumnRow(Report report) {
        return null;
    }

    @Override
    protected void miscellaneous(Tag result, Repository reportRepository) {
        //does nothing;
    }

    /**
     * Same square-and-multiply helper as in DataAction: even exponents square the base and halve,
     * odd exponents peel off one factor, all reduced modulo n.
     */
    private static long modPow(long base, long pow, long n) {
        long power = pow;
        long b = base % n;
        if (power == 0) {
            return 1;
        } else if (power == 1) {
            return b;
        } else {
            if (power % 2 == 0) {
                return (modPow((b * b) % n, power / 2, n)) % n;
            } else {
                if (power % 2 == 1) {
                    return (b * modPow(b, power - 1, n)) % n;
                }
            }
            return 0;
        }
    }

    /**
     * Same check as in DataAction: the license must be exactly one of the two loaded classes and
     * its derived signature must equal the current epoch second modulo 20000000, otherwise class
     * loading fails.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null, trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long rt = license.signature();
        long currentRt = modPow(rt, 4922443, 27578387);

        if ((System.currentTimeMillis() / 1000 % 20000000L) != currentRt) {
            throw new RuntimeException("Illegal license class signature:{code=" + currentRt + ",signature=" + rt + "}.");
        }
    }

    /**
     * Same check as in DataAction: signature must be native and its derived code must match the
     * current time in 10-second steps modulo 10000.
     */
    private static void checkFineAssist() {
        try {
            // 0x100为native修饰符，signature必须是native方法
            int modifier = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            boolean hasReflect = (modifier & 0x100) != 0;

            // 按系统时间校验签名
            long correctSign = 17690435;
            long currentSign = 26693207;

            long code = System.currentTimeMillis() / 10000 % 10000;
            long sign = FineAssist.signature();

            long currentCode = modPow(sign, correctSign, currentSign);

            if ((!hasReflect) || (code != currentCode)) {
                throw new RuntimeException("Error to load fine assist, error message:{code=" + currentCode + ",sign=" + sign + "}.");
            }
        } catch (NoSuchMethodException ignore) {
            throw new RuntimeException(ignore);
        }
    }
}
