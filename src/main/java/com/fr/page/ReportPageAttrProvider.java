/*
 * The page attributes a report page offers: the from/to bounds of repeated header and footer rows
 * and columns, whether any of them is set, the frozen column/row and its two use flags, and XML
 * output.
 */
package com.fr.page;
import com.fr.stable.xml.XMLable;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;

public interface ReportPageAttrProvider extends XMLable {

    boolean isUnUsed();

    int getRepeatHeaderColumnFrom();

    int getRepeatHeaderColumnTo();

    int getRepeatFooterColumnFrom();

    int getRepeatFooterColumnTo();

    int getRepeatHeaderRowFrom();

    int getRepeatHeaderRowTo();

    int getRepeatFooterRowFrom();

    int getRepeatFooterRowTo();

    ColumnRow getFreezeColumnRow();

    void writeXML(XMLPrintWriter xMLPrintWriter);

    boolean isUsePageFrozenColumn();

    boolean isUsePageFrozenRow();

    void setFreezeColumnRow(ColumnRow columnRow);
}
