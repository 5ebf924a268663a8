/*
 * Writes a ReportParameterAttr holding a red color background to XML, reads it into a new object,
 * and compares the two backgrounds.
 */
package com.fr.main.parameter;

import com.fr.base.background.ColorBackground;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.io.StringWriter;

import static org.junit.Assert.assertEquals;

public class ReportParameterAttrTest {

    @Test
    public void backgroundSurvivesSaveAndLoad() {
        ReportParameterAttr attr = new ReportParameterAttr();
        attr.setBackground(ColorBackground.getInstance(Color.RED));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        attr.writeXML(writer);
        writer.flush();

        ReportParameterAttr read = new ReportParameterAttr();
        XMLableReader.createXMLableReader(out.toString()).readXMLObject(read);
        // The comparison is by equals, so the read background only has to be an equal object, not
        // the same one.
        assertEquals(attr.getBackground(), read.getBackground());
    }
}
