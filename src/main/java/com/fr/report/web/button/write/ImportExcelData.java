package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: imports Excel data into the write report.
 */
public class ImportExcelData extends Button {

    public ImportExcelData() {
        super("Import Excel");
    }

    @Override
    public String getXType() {
        // The type key for this button; it differs from that of the customized import button.
        return "importexcel";
    }
}
