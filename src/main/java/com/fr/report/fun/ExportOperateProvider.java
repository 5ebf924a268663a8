package com.fr.report.fun;
import com.fr.web.core.reserve.Operate;

public class ExportOperateProvider {

    public String markType() {
        return null;
    }

    public Operate operate() {
        return null;
    }
}
