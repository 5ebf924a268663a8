/*
 * Row and column counts of a result report.
 */
package com.fr.page;

public interface ResultReportProvider {

    int getColumnCount();

    int getRowCount();
}
