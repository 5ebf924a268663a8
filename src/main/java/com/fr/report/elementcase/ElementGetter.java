package com.fr.report.elementcase;
import com.fr.stable.unit.UNIT;
import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.unit.FU;
import java.util.Iterator;

public interface ElementGetter {

    Iterator cellIterator();

    int getColumnCount();

    UNIT getColumnWidth(int i);

    ReportPageAttrProvider getReportPageAttr();

    Iterator getRow(int i);

    int getRowCount();

    FU getRowHeight(int i);

    Iterator floatIterator();
}
