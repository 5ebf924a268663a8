package com.fr.report;

import javax.servlet.http.HttpServletRequest;

public class VersionTransition {

    public static void saveCalculatorContext(HttpServletRequest httpServletRequest, String string) {
    }
}
