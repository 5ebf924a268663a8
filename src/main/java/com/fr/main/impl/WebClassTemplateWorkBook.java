package com.fr.main.impl;

import com.fr.main.TemplateWorkBook;

import java.util.Iterator;

/**
 * The book a reportlet class hands back, kept with the class path it came from: its reports and
 * table data are taken over into this book.
 */
public class WebClassTemplateWorkBook extends WorkBook {

    private final String classPath;

    public WebClassTemplateWorkBook(String classPath, TemplateWorkBook templateWorkBook) {
        this.classPath = classPath;
        for (int i = 0; i < templateWorkBook.getReportCount(); i++) {
            // Each report's template book becomes this one, while the given book still lists the
            // same report objects. A null report is skipped.
            addReport(templateWorkBook.getReportName(i), templateWorkBook.getTemplateReport(i));
        }
        for (Iterator it = templateWorkBook.getTableDataNameIterator(); it.hasNext(); ) {
            String name = (String) it.next();
            // Each table data entry is put under the same name as in the given book.
            putTableData(name, templateWorkBook.getTableData(name));
        }
    }
}
