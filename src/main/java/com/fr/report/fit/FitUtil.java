package com.fr.report.fit;

import com.fr.form.FormProvider;
import com.fr.json.JSONObject;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;

import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import javax.servlet.http.HttpServletRequest;

public class FitUtil {

    public static void fitResultSheet(Calculator calculator, AbstractResECWorkSheet sheet) {
    }

    public static void applyFitPara(HttpServletRequest httpServletRequest, String string) {
    }


    /**
     * The fit settings the page script applies: the template's, or none (no fitting) where it has none.
     */
    public static Object getFitConfig(Object object) {
        ReportFitAttr attr = object instanceof ReportFitAttr ? (ReportFitAttr) object : new ReportFitAttr();
        return JSONObject.create().put("fitStateInPC", attr.getFitStateInPC()).put("fitFont", attr.isFitFont());
    }

    /**
     * Whether the template asks to be fitted to the browser window.
     */
    public static boolean isCptFitInBrowser(Object object) {
        return object instanceof ReportFitAttr && ((ReportFitAttr) object).getFitStateInPC() != 0;
    }

    public static Object fitFormElementCaseResultSheet(FormProvider formProvider, ElementCaseResultWorkSheet elementCaseResultWorkSheet, Object object) {
        return null;
    }
}
