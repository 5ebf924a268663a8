/*
 * Writes cells for the editable web view. Each cell tag gets its row and column, result-formula
 * text, a format code and the cell value as JSON. The parent writer calls these overridden hooks
 * while it fills resTag for a cell. Values pass through processUnwrappedRawValue, which also asks
 * the held report for the cell's formula relation and turns images into registered attachments.
 * Class loading runs a license check and a signature check, and either one throws when it fails.
 */
package com.fr.web.output.html.chwriter;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cell.FormulaRelation;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.AttachmentHelper;
import com.fr.web.JSONReportUtils;
import com.fr.web.RepositoryHelper;

import java.awt.Image;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 生成报表网页的可编辑状态
 */
public class EditableCellWriter extends CellHtmlWriter {

    static {

        checkAssistSignature();
        checkLicense();
    }

    /**
     * Read in processUnwrappedRawValue to look up the formula relation at each cell's position.
     */
    private CalculatableReport report;

    public EditableCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        super(repo, reportIndex, report.getReportSettings());
        this.report = report;
    }

    public EditableCellWriter(Repository repo, int reportIndex, ReportSettingsProvider rs, CalculatableReport report) {
        super(repo, reportIndex, rs);
        this.report = report;
    }

    @Override
    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
        ColumnRow[] html = box.getHtmlID();
        if (!ArrayUtils.isEmpty(html) && box.isBoxUSELESS()) {
            return null;
        }
        // The position is the first entry that retriveCellElementPositions returns for the box's
        // cell.
        ColumnRow[] cr = retriveCellElementPositions(box.getCell());
        return cr[0];
    }

    @Override
    protected void columnRowPosition(ColumnRow r) {
        super.columnRowPosition(r);
        // Adds the row and column numbers as decimal-string attributes, on top of what the parent
        // writes.
        resTag.attr("row", r.getRow() + "").attr("col", r.getColumn() + "");
    }

    @Override
    protected boolean shouldDrawContent(Object cv, CellElement ce, Tag resTag) {
        // getWidgetOfCell in this class always returns null, so content is drawn unless a subclass
        // returns a MultiFileEditor.
        Widget w= getWidgetOfCell(ce);
        if (w instanceof MultiFileEditor){
           return false;
        }
        return true;
    }

    @Override
    protected Widget getWidgetOfCell(CellElement ce){
        return null;
    }

    @Override
    protected boolean isVisible(HtmlWriteCellBox box) {
        return !box.isBoxUSELESS();
    }

    @Override
    protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
        // Reads the current cell size fields, not the box, so the result depends on those fields
        // being set for this cell first.
        return this.cellHeight > 0 && this.cellWidth > 0;//实际上不准确，只是过滤明显的超小单元格
    }

    @Override
    protected void processFormula(CellElement ce, BaseFormula formula) {
        if (formula instanceof ResultFormula) {
            // Only formulas that already hold a result reach the tag; other formula types add no
            // attribute.
            writeFMInfo(ce, (ResultFormula) formula);
        }
    }

    @Override
    protected void writeLocationID(ColumnRow location) {
        super.writeLocationID(location);
        resTag.attr("row", location.getRow() + "").attr("col", location.getColumn() + "");
    }

    protected void writeFMInfo(CellElement ce, ResultFormula formula) {
        // substring(1) drops the first character, so the transfer content must be non-empty or a
        // StringIndexOutOfBoundsException is thrown.
        resTag.attr("fm", formula.getTransferContent().substring(1));
    }

    @Override
    protected void processUnwrappedRawValue(CellElement ce, Object cv) {
        Style style = ce.getStyle();
        Format fmt = style.getFormat();
        // With no explicit format, dates use the default date-time format and non-empty strings
        // use the text format. Any other value keeps a null format and gets no fmt attribute.
        if (cv instanceof Date && fmt == null) {//日期的默认格式
            fmt = FRContext.getDefaultValues().getDateTimeFormat();
        } else if (fmt == null && cv instanceof String && ((String) cv).toString().length() > 0) {//字符串的默认格式
            fmt = TextFormat.getInstance();
        }

        if (fmt instanceof SimpleDateFormat) {
            // The prefix DT marks a default date format and D a format set by the style. For
            // example, a style pattern yyyy-MM-dd gives fmt="Dyyyy-MM-dd".
            resTag.attr("fmt", (style.getFormat() == null ? "DT" : "D") + (((SimpleDateFormat) fmt).toPattern().trim()));
        } else if (fmt instanceof DecimalFormat) {
            resTag.attr("fmt", ((DecimalFormat) fmt).toPattern().trim());
        } else if (fmt == TextFormat.getInstance()) {
            resTag.attr("fmt", "T");
        }

        FormulaRelation fr = report.getFormulaRelation(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
        // Only a cell whose formula relation carries a formula is tagged frs="0"; other cells get
        // no frs attribute.
        if (fr != null && fr.getFormula() != null) {
            resTag.attr("frs", "0");
        }

        try {
            if (cv != null) {
                // An image is sized to the current cell width and height when both are positive,
                // and at its own size otherwise.
                Object obj = obj2JSONableWithOutFArray(cv, this.cellWidth, this.cellHeight);
                //需要对图片进行注册
                if ((obj instanceof JSONObject) && ((JSONObject) obj).has("attach_id")) {
                    // The attachment id from a converted image is registered with the repository's
                    // session info before the value is serialized.
                    RepositoryHelper.getSessionIDInfor(repo).registerAttachmentID(((JSONObject) obj).optString("attach_id"));
                }
                resTag.attr("cv", JSONReportUtils.objToJSONString(obj));
            }

        } catch (JSONException ex) {
            // A JSON failure is only logged; the cell then has no cv attribute, and writing goes
            // on.
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
    }

    @Override
    protected void processOtherAttributes(HtmlWriteCellBox box, Calculator sc) {
        if (!cellGUIAttr.isPreviewContent()) {
            // Cells whose GUI attribute turns off content preview get the cehide class.
            resTag.cls("cehide");
        }
    }

    private Object obj2JSONableWithOutFArray(Object obj, int w, int h) throws JSONException {
        // Tries generally convertible types first, then images, which become attachment configs;
        // any other object is returned as it is.
        if (JSONReportUtils.generalObjCheck(obj)) {
            return JSONReportUtils.generalObjConvert(obj);
        } else if (obj instanceof Image) {
            return h > 0 && w > 0 ?
                    AttachmentHelper.addAttachment((Image) obj, w, h).toConfig() :
                    AttachmentHelper.addAttachment((Image) obj).toConfig();
        } else {
            return obj;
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
        // Same check as in the other writers: the license signature is raised modulo a fixed
        // number and compared with the current seconds modulo 20,000,000.
        long c = modPow(s, 4922443L, 27578387L);
        if(System.currentTimeMillis() / 1000L % 20000000L != c) {
            throw new RuntimeException("Illegal license class signature:{code=" + c + ",signature=" + s + "}.");
        }
    }

    private static void checkAssistSignature() {
        boolean b = false;
        try {
            // True only when the signature method carries the native modifier, bit 256.
            b = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The clock is taken in ten-second steps modulo 10,000, so the expected value changes
        // every ten seconds.
        long t = System.currentTimeMillis() / 10000L % 10000L;
        long s = FineAssist.signature();
        long c = modPow(s, 17690435L, 26693207L);
        if(!b || t != c) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + c + ",sign=" + s + "}.");
        }
    }
}
