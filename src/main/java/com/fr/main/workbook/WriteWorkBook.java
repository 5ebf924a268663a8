package com.fr.main.workbook;
import com.fr.base.TableData;

import com.fr.report.report.WriteECReport;
import java.util.Iterator;

public interface WriteWorkBook extends ResultWorkBook {

    WriteECReport getWriteReport(int i);

    int getReportCount();

    Iterator<String> getTableDataNameIterator();

    TableData getTableData(String string);

    Object getReport(int i);
}
