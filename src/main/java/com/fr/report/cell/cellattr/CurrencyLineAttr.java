package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How many digit columns a currency-line cell draws for the integer part and for the decimals.
 */
public class CurrencyLineAttr implements XMLable {

    public int intPart = 10;
    public int deciPart = 2;

    /**
     * Reads only the tag's own attributes; a missing one falls back to the same default as the
     * field.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            intPart = reader.getAttrAsInt("intPart", 10);
            deciPart = reader.getAttrAsInt("deciPart", 2);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CurrencyLineAttr").attr("intPart", intPart).attr("deciPart", deciPart).end();
    }

    /**
     * A shallow copy is complete, since both fields are ints.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
