// Stand-in for the maker's XML helper of table data: conditions of a submit.
package com.fr.data.core;

import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class TableDataXmlUtils {

    private TableDataXmlUtils() {
    }

    public static Condition readCondition(XMLableReader reader) {
        return DataCoreXmlUtils.readXMLCondition(reader);
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
    }
}
