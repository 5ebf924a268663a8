package com.fr.report.fit;

import com.fr.form.FormProvider;
import com.fr.report.worksheet.ElementCaseResultWorkSheet;

import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.script.Calculator;
import javax.servlet.http.HttpServletRequest;

public class FitUtil {

    public static void fitResultSheet(Calculator calculator, AbstractResECWorkSheet sheet) {
    }

    public static void applyFitPara(HttpServletRequest httpServletRequest, String string) {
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
