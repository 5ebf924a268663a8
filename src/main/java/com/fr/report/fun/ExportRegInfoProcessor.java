package com.fr.report.fun;

import java.io.PrintWriter;
import javax.servlet.http.HttpServletRequest;

public class ExportRegInfoProcessor {

    public void addPromptDiv(HttpServletRequest httpServletRequest, PrintWriter printWriter) {
    }
}
