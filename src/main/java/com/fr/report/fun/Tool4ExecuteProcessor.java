package com.fr.report.fun;
import com.fr.stable.script.NameSpace;

import com.fr.report.core.sheet.SheetExecutor;

/**
 * Gives the name space a sheet executes with, a plug-in (found by the mark "ToolForExecuteProcessor").
 */
public interface Tool4ExecuteProcessor {

    /**
     * Gives the name space the sheet executor resolves names in.
     */
    NameSpace createNameSpace(SheetExecutor sheetExecutor);

    boolean useSonCache();
}
