package com.fr.report.report;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.cell.CellElement;

import java.util.Iterator;

public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {

    int getRowCount();

    CellElement getCellElement(int i, int i2);

    Object clone() throws CloneNotSupportedException;

    Object processWidgetAsImage(ResultECReport resultECReport);

    Iterator cellIterator();

    Iterator floatIterator();
}
