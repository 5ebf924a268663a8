package com.fr.report.xml;

import com.fr.script.Calculator;

public class Calculable {

    public Object result(Calculator calculator) {
        return null;
    }
}
