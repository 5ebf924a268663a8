package com.fr.report.core.cell;
import com.fr.stable.script.AbstractNameSpace;

public class ExecutorNameSpace extends AbstractNameSpace {

    public ExecutorNameSpace(ReportContext2 reportContext2) {
    }
}
