/*
 * Round-trips ConfigManager settings through XML. Each test sets values, serializes the manager
 * with the write helper, then overwrites or clears those values. It then reads the XML back and
 * checks that the originals return. Lookups made through getProviderInstance after a read assume
 * that the accessor returns the manager that was just loaded.
 */
package com.fr.base;

import com.fr.base.background.ColorBackground;
import com.fr.base.entity.LoginTypeKey;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import org.junit.Test;

import javax.swing.SwingConstants;
import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigManagerTest {

    private static String write(ConfigManager manager) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        manager.writeXML(writer);
        // Flushing before toString is needed, because the print writer may still hold buffered
        // output that the StringWriter has not yet received.
        writer.flush();
        return out.toString();
    }

    @Test
    public void stylesAndGlobalParametersAreSavedAndRestored() throws Exception {
        ConfigManager manager = ConfigManager.getProviderInstance();
        // Several derived attributes are set at once, so that equality after reading checks font,
        // alignment, background, border and number format together.
        Style title = Style.getInstance(FRFont.getInstance("Dialog", Font.BOLD, 14f))
                .deriveHorizontalAlignment(SwingConstants.CENTER)
                .deriveBackground(ColorBackground.getInstance(Color.yellow))
                .deriveBorder(0, Color.black, 0, Color.black, 2, Color.red, 0, Color.black)
                .deriveFormat(new java.text.DecimalFormat("#,##0.00"));
        manager.putStyle("title", title);
        manager.setGlobal_Parameters(new Parameter[]{new Parameter("region", "east"), new Parameter("year", 2024)});

        String xml = write(manager);
        // Clearing first, and asserting that the style is gone, proves that the values checked
        // below come from the XML rather than from the earlier put.
        manager.clearAllStyle();
        manager.setGlobal_Parameters(new Parameter[0]);
        assertNull(manager.getStyle("title"));

        manager.readFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Style back = ConfigManager.getProviderInstance().getStyle("title");
        assertEquals(title, back);
        assertEquals(Color.yellow, ((ColorBackground) back.getBackground()).getColor());
        // The restored #,##0.00 pattern must still group thousands and pad to two decimals: 1234.5
        // prints as 1,234.50.
        assertEquals("1,234.50", Style.valueToText(1234.5, back.getFormat()));
        Parameter[] ps = ConfigManager.getProviderInstance().getGlobal_Parameters();
        assertEquals(2, ps.length);
        assertEquals("region", ps[0].getName());
        assertEquals("east", ps[0].getValue());
        // The numeric parameter is compared through Number, because the test does not fix which
        // numeric type it is read back as.
        assertEquals(2024, ((Number) ps[1].getValue()).intValue());
    }

    @Test
    public void flexibleValuesAreSavedAndRestored() throws Exception {
        ConfigManager manager = ConfigManager.getProviderInstance();
        manager.setFlexibleValue("exportLimit", "5000");

        String xml = write(manager);
        // Overwriting with "1" makes the assertion meaningful: only reading the XML can bring back
        // "5000".
        manager.setFlexibleValue("exportLimit", "1");

        manager.readFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("5000", manager.getFlexibleValue("exportLimit"));
    }

    @Test
    public void logMailAddressesAreSavedAndRestored() throws Exception {
        ConfigManager manager = ConfigManager.getProviderInstance();
        manager.setMailAddress4log(new FArray<String>(new String[]{"ops@example.com"}));
        String xml = write(manager);
        manager.setMailAddress4log(new FArray<String>());

        manager.readFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The FARRAY section of the first output is cut out, and it must reappear verbatim when
        // the manager is written again after reading, so the address list survives a full
        // write-read-write cycle.
        String mail = xml.substring(xml.indexOf("<FARRAY>"), xml.indexOf("</FARRAY>"));
        assertTrue(mail, mail.contains("ops@example.com"));
        assertTrue(write(manager).contains(mail));
    }

    @Test
    public void bbsSettingsAreReadAndSavedAgain() throws Exception {
        ConfigManager manager = ConfigManager.getProviderInstance();
        String xml = "<ReportServerParameter><bbs username=\"forum-user\"/></ReportServerParameter>";
        manager.readFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("forum-user", manager.getAttribute(LoginTypeKey.LOGIN_TYPE_BBS).getBbsUsername());

        String saved = write(manager);
        // Reading a different username in between ensures that the final value comes from the
        // saved XML, not from the first read.
        manager.readFromInputStream(new ByteArrayInputStream(xml.replace("forum-user", "other").getBytes(StandardCharsets.UTF_8)));
        manager.readFromInputStream(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));
        assertEquals("forum-user", manager.getAttribute(LoginTypeKey.LOGIN_TYPE_BBS).getBbsUsername());
    }
}
