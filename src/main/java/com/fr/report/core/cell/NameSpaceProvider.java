/*
 * Supplies the NameSpace for a sheet executor; DEFAULT builds a SheetNameSpace for the sheet but
 * reports itself disabled.
 */
package com.fr.report.core.cell;

import com.fr.report.core.sheet.SheetExecutor;
import com.fr.stable.script.NameSpace;

public interface NameSpaceProvider {
    NameSpaceProvider DEFAULT = new NameSpaceProvider() {
        public NameSpace createNameSpace(SheetExecutor sheet) {
            return new SheetNameSpace(sheet);
        }

        public boolean isEnabled() {
            return false;
        }
    };

    NameSpace createNameSpace(SheetExecutor sheet);

    boolean isEnabled();
}
