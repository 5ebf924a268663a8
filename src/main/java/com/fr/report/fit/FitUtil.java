package com.fr.report.fit;

import com.fr.form.FormProvider;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;

import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.script.Calculator;
import com.fr.write.cal.WB;
import javax.servlet.http.HttpServletRequest;

public class FitUtil {

    public static void fitResultSheet(Calculator calculator, PageRWorkSheet pageRWorkSheet) {
    }

    public static void applyFitPara(HttpServletRequest httpServletRequest, String string) {
    }

    public static void fitResultSheet(Calculator calculator, WB wB) {
    }

    public static Object getFitConfig(Object object) {
        return null;
    }

    public static boolean isCptFitInBrowser(Object object) {
        return false;
    }

    public static Object fitFormElementCaseResultSheet(FormProvider formProvider, ElementCaseResultWorkSheet elementCaseResultWorkSheet, Object object) {
        return null;
    }
}
