package com.fr.report.fun.impl;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletRequest;

public abstract class AbstractFormatActionProvider {

    public void doAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    public String getCMD() {
        return null;
    }
}
