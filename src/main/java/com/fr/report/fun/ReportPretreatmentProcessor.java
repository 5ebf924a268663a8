package com.fr.report.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportPretreatmentProcessor {

    public void process(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String string) {
    }
}
