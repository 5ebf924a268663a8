package com.fr.report.utils;

import com.fr.report.worksheet.FormElementCase;

public class ElementCaseHelper {

    public static void renameTableData(FormElementCase formElementCase, String string, String string2) {
    }
}
