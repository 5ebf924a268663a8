package com.fr.report.fit;

import com.fr.base.DynamicUnitList;
import com.fr.base.ScreenResolution;
import com.fr.base.Style;
import com.fr.data.TableDataSource;
import com.fr.form.FormProvider;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;

import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fitting reports to the browser: the page sends the size it shows the report in (pixels, as the
 * parameters _paperWidth and _paperHeight), and the result sheets are scaled to it.
 */
public class FitUtil {

    /**
     * The switch the form actions put into the parameters when the form is to fit the browser.
     */
    private static final String FORM_FIT = "__FIT__";

    /**
     * The fitStateInPC value for fitting width and height; 1 fits the width only.
     */
    private static final int FIT_WIDTH_AND_HEIGHT = 2;

    /**
     * Each entry holds the parameter name and a second name. The value is read using both names
     * and kept under the first.
     */
    private static final String[][] FIT_PARAMETERS = {
            {ElementCaseResultWorkSheet.PAPER_WHDTH, "_PAPERWIDTH"},
            {ElementCaseResultWorkSheet.PAPER_HEIGHT, "_PAPERHEIGHT"}
    };

    /**
     * Scales the sheet of a template that asks to fit the browser (its ReportFitAttr) to the browser
     * size in the calculation's parameters: the columns to the width; the rows to the height when
     * both are fitted, else by the same factor as the columns; the fonts with them when the
     * template asks so. Without a browser size the sheet stays as it is.
     */
    public static void fitResultSheet(Calculator calculator, AbstractResECWorkSheet sheet) {
        ReportFitAttr attr = fitAttrOf(calculator, sheet);
        if (!isCptFitInBrowser(attr)) {
            return;
        }
        int width = pixelParameter(calculator, ElementCaseResultWorkSheet.PAPER_WHDTH);
        // The height counts only in state 2; a height of 0 makes fitSheet scale the rows by the
        // columns' factor.
        int height = attr.getFitStateInPC() == FIT_WIDTH_AND_HEIGHT
                ? pixelParameter(calculator, ElementCaseResultWorkSheet.PAPER_HEIGHT) : 0;
        fitSheet(sheet, width, height, attr.isFitFont());
    }

    /**
     * Keeps the browser size that the request sends (_paperWidth, _paperHeight) in the session's
     * parameters, so that the sheets calculated for this session are fitted to it.
     */
    public static void applyFitPara(HttpServletRequest httpServletRequest, String string) {
        Map<String, Object> fitParameters = new HashMap<String, Object>();
        for (String[] names : FIT_PARAMETERS) {
            String value = WebUtils.getHTTPRequestParameter(httpServletRequest, names);
            if (StringUtils.isNotBlank(value)) {
                fitParameters.put(names[0], value);
            }
        }
        // Nothing is written to the session when the request sends neither size, so a size kept
        // earlier stays.
        if (fitParameters.isEmpty()) {
            return;
        }
        TemplateSessionIDInfo session = SessionPoolManager.getSessionIDInfor(string, TemplateSessionIDInfo.class);
        if (session != null) {
            session.putAllPara(fitParameters);
        }
    }


    /**
     * The fit settings the page script applies: the template's, or none (no fitting) where it has none.
     */
    public static Object getFitConfig(Object object) {
        // A new ReportFitAttr has fitStateInPC 0 and fitFont false, which means no fitting.
        ReportFitAttr attr = object instanceof ReportFitAttr ? (ReportFitAttr) object : new ReportFitAttr();
        return JSONObject.create().put("fitStateInPC", attr.getFitStateInPC()).put("fitFont", attr.isFitFont());
    }

    /**
     * Whether the template asks to be fitted to the browser window.
     */
    public static boolean isCptFitInBrowser(Object object) {
        return object instanceof ReportFitAttr && ((ReportFitAttr) object).getFitStateInPC() != 0;
    }

    /**
     * Scales a report block of a form to the size the page shows it in, when the form is run to fit
     * the browser (__FIT__): the columns to the width, the rows and fonts by the same factor.
     *
     * @return the factor the block was scaled by, or null when it was not fitted
     */
    public static Object fitFormElementCaseResultSheet(FormProvider formProvider, ElementCaseResultWorkSheet elementCaseResultWorkSheet, Object object) {
        ReportContext2 context = elementCaseResultWorkSheet.getSe();
        Calculator calculator = context == null ? null : context.getCalculator();
        // Fitting runs only when __FIT__ reads as "true", in any letter case.
        if (calculator == null || !Boolean.valueOf(GeneralUtils.objectToString(calculator.resolveVariable(FORM_FIT)))) {
            return null;
        }
        // Forms fit the width only. The height of 0 lets the rows follow the width's factor, and
        // the fonts always scale.
        return fitSheet(elementCaseResultWorkSheet, pixelParameter(calculator, ElementCaseResultWorkSheet.PAPER_WHDTH), 0, true);
    }

    private static ReportFitAttr fitAttrOf(Calculator calculator, AbstractResECWorkSheet sheet) {
        // The book in the calculator wins over the sheet's own book, but only when it has a fit
        // attribute.
        Object source = calculator == null ? null : calculator.getAttribute(TableDataSource.KEY);
        if (source instanceof FineBook && ((FineBook) source).getReportFitAttr() != null) {
            return ((FineBook) source).getReportFitAttr();
        }
        FineBook book = sheet.getBook();
        return book == null ? null : book.getReportFitAttr();
    }

    /**
     * A size in pixels from the parameters; 0 when it is missing or not a positive number.
     */
    private static int pixelParameter(Calculator calculator, String name) {
        Object value = calculator == null ? null : calculator.resolveVariable(name);
        if (value == null) {
            return 0;
        }
        try {
            // Fractions are cut off and negative values become 0, e.g. "1280.7" gives 1280 and
            // "-5" gives 0.
            return Math.max(0, (int) Double.parseDouble(GeneralUtils.objectToString(value).trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Scales the columns to the width and the rows to the height (pixels); where no height is given
     * the rows follow the columns' factor. Returns the columns' factor, or null when no width is given.
     */
    private static Double fitSheet(AbstractResECWorkSheet sheet, int width, int height, boolean fitFont) {
        double widthScale = scaleTo(sheet.getColumnWidthList_DEC(), sheet.getColumnCount(), width);
        // Without a width nothing is scaled, not even the rows.
        if (widthScale <= 0) {
            return null;
        }
        double heightScale = scaleTo(sheet.getRowHeightList_DEC(), sheet.getRowCount(), height);
        // With no height given, or no rows, the rows take the columns' factor.
        if (heightScale <= 0) {
            heightScale = widthScale;
        }
        scale(sheet.getColumnWidthList_DEC(), sheet.getColumnCount(), widthScale);
        scale(sheet.getRowHeightList_DEC(), sheet.getRowCount(), heightScale);
        if (fitFont) {
            // The fonts take the smaller factor, e.g. a width factor of 0.8 and a height factor of
            // 1.2 scale the fonts by 0.8.
            scaleFonts(sheet, Math.min(widthScale, heightScale));
        }
        return widthScale;
    }

    /**
     * The factor that brings the first count units of the list to the given pixels; 0 when there
     * is nothing to scale.
     */
    private static double scaleTo(DynamicUnitList list, int count, int pixels) {
        if (list == null || count <= 0 || pixels <= 0) {
            return 0;
        }
        long total = list.getRangeValueFromZero(count).toFU();
        if (total <= 0) {
            return 0;
        }
        // For example, columns that total twice the target's FU give a factor of 0.5.
        return (double) FU.valueOfPix(pixels, ScreenResolution.DEFAULT).toFU() / total;
    }

    private static void scale(DynamicUnitList list, int count, double factor) {
        // A factor of exactly 1 leaves the list untouched; otherwise each unit is rounded to whole
        // FU.
        if (list == null || factor == 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            list.setToFU(i, Math.round(list.get(i).toFU() * factor));
        }
    }

    private static void scaleFonts(AbstractResECWorkSheet sheet, double factor) {
        // Only cells with a style and a font change. Each gets a new style with a scaled size,
        // e.g. 10 by 0.8 gives 8.
        if (factor == 1) {
            return;
        }
        for (Iterator it = sheet.cellIterator(); it.hasNext(); ) {
            CellElement cell = (CellElement) it.next();
            Style style = cell.getStyle();
            FRFont font = style == null ? null : style.getFRFont();
            if (font != null) {
                cell.setStyle(style.deriveFRFont(font.applySize((float) (font.getSize2D() * factor))));
            }
        }
    }
}
