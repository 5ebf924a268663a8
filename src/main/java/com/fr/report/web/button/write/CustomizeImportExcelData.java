package com.fr.report.web.button.write;

import com.fr.form.ui.Button;

/**
 * Toolbar button: imports Excel data into the write report with a chosen mapping.
 */
public class CustomizeImportExcelData extends Button {

    public CustomizeImportExcelData() {
        super("Import Excel (Customized)");
    }

    @Override
    public String getXType() {
        // The type key for this button; it differs from that of the plain ImportExcelData button.
        return "customimportexcel";
    }
}
