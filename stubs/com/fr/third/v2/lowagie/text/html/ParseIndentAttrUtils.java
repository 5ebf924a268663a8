// Stands in for the renamed iText copy (com.fr.third.v2.lowagie): ParseIndentAttrUtils.
package com.fr.third.v2.lowagie.text.html;

import java.util.HashMap;

public class ParseIndentAttrUtils {

    public static Object parsePaddingAttribute(HashMap hashMap) {
        return null;
    }

    public static Object parseMarginAttribute(HashMap hashMap) {
        return null;
    }

    public static void createIndent(StringBuffer stringBuffer, String string, Object object) {
    }
}
