package com.fr.main.impl;
import com.fr.base.Parameter;

import com.fr.main.parameter.ReportParameterAttr;
import com.fr.web.core.SessionParaMap;

public class WorkBookHelper {

    public static void apply4Parameters(SessionParaMap sessionParaMap, ReportParameterAttr reportParameterAttr) {
    }

    public static Parameter[] getParameters(ReportParameterAttr reportParameterAttr, Object object) {
        return null;
    }
}
