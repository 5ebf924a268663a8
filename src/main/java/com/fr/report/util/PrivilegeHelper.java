package com.fr.report.util;

import com.fr.script.Calculator;

public class PrivilegeHelper {

    public static String[] getRoleFromCalculator(Calculator calculator) {
        return null;
    }
}
