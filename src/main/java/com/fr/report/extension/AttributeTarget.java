package com.fr.report.extension;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An extra attribute a plug-in part attaches to a worksheet (such as the fill-in submit
 * settings), kept by its XML tag and moved along when rows or columns change.
 */
public interface AttributeTarget extends Cloneable {

    String xmlTag();

    Object __mod_column_row(MOD_COLUMN_ROW mod, WorkSheet sheet);

    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);
}
