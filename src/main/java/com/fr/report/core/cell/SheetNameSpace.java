package com.fr.report.core.cell;
import com.fr.stable.script.AbstractNameSpace;

import com.fr.report.core.sheet.SheetExecutor;

public class SheetNameSpace extends AbstractNameSpace {

    public SheetNameSpace(SheetExecutor sheetExecutor) {
    }
}
