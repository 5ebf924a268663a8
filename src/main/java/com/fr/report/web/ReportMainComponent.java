package com.fr.report.web;

import com.fr.stable.web.BrowserProvider;
import com.fr.web.struct.Component;

/**
 * The report page: the engine's messages and script bundle, and its style sheet.
 */
public class ReportMainComponent implements Component {

    /**
     * The only instance, because the constructor is private.
     */
    public static final ReportMainComponent KEY = new ReportMainComponent();

    private ReportMainComponent() {
    }

    public String[] scripts(BrowserProvider browser) {
        // Every browser gets the same files.
        return new String[]{"i18n.js", "finereport.js"};
    }

    public String[] styles(BrowserProvider browser) {
        return new String[]{"finereport.css"};
    }
}
