package com.fr.report.core.cell;

import java.util.HashMap;

/**
 * The name space an execution pushes on its calculator: cell references ("$B12") resolve to the
 * cells the execution has made so far.
 */
public class ExecutorNameSpace extends CellNameSpace {

    public ExecutorNameSpace(ReportContext2 context) {
        // Each instance starts with an empty variable map of its own.
        super(new HashMap(), context);
    }
}
