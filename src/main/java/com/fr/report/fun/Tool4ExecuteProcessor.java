package com.fr.report.fun;
import com.fr.stable.script.NameSpace;

import com.fr.report.core.sheet.SheetExecutor;

public class Tool4ExecuteProcessor {

    public NameSpace createNameSpace(SheetExecutor sheetExecutor) {
        return null;
    }

    public boolean useSonCache() {
        return false;
    }
}
