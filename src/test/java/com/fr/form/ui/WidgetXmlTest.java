/*
 * Checks that widgets survive writing to XML and reading back through WidgetXmlUtils. The two
 * helpers give every test the same path: write serializes one widget into a string, and read
 * parses a string back into a widget. The registry test changes shared state, the widget manager's
 * named configs, and removes its entry at the end.
 */
package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Widgets written as XML read back as the same widget; an unknown widget class comes back as the
 * error marker, which keeps its XML.
 */
public class WidgetXmlTest {

    private static String write(Widget widget) {
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        WidgetXmlUtils.writeXMLWidget(writer, widget);
        // The writer is flushed before the StringWriter is read, so buffered output is included in
        // the returned string.
        writer.flush();
        return out.toString();
    }

    private static Widget read(String xml) {
        return WidgetXmlUtils.readWidget(XMLableReader.createXMLableReader(xml));
    }

    @Test
    public void roundTrip() {
        DateEditor editor = new DateEditor();
        editor.setWidgetName("day");
        editor.setVisible(false);
        editor.setAllowBlank(false);
        editor.setErrorMessage("required");
        editor.setFormatText("yyyy/MM/dd");

        // Writes and reads in one step; the casts below rely on the class stored in the XML
        // bringing back a DateEditor.
        Widget read = read(write(editor));
        assertTrue(read instanceof DateEditor);
        assertEquals("day", read.getWidgetName());
        assertFalse(read.isVisible());
        assertFalse(((DateEditor) read).isAllowBlank());
        assertEquals("required", ((DateEditor) read).getErrorMessage());
        assertEquals("yyyy/MM/dd", ((DateEditor) read).getFormatText());
    }

    @Test
    public void unknownWidgetClassBecomesErrorMarker() {
        // The class attribute names a class that does not exist, so the reader cannot build it;
        // the WidgetName child carries the text that is checked for on write.
        String xml = "<Widget class=\"com.fr.form.ui.NoSuchWidget\"><WidgetName name=\"lost\"/></Widget>";
        Widget read = read(xml);
        assertTrue(read instanceof WidgetErrorMarker);
        // the marker writes back what it read, so saving keeps the unknown widget
        assertTrue(write(read), write(read).contains("lost"));
    }

    @Test
    public void registryResolvesNamedWidgets() {
        final TextEditor text = new TextEditor();
        // The anonymous config always hands back the same TextEditor, and clone returns itself, so
        // every name lookup below sees that one editor.
        WidgetManager.getProviderInstance().putWidgetConfig("shared", new WidgetConfig() {
            public Widget toWidget() {
                return text;
            }

            public void readXML(XMLableReader reader) {
            }

            public void writeXML(XMLPrintWriter writer) {
            }

            public Object clone() {
                return this;
            }
        });
        // NameWidget finds its widget by name in the registry: a registered name yields the
        // TextEditor and counts as an editor, while an unregistered name does not.
        assertTrue(new NameWidget("shared").isEditor());
        assertFalse(new NameWidget("missing").isEditor());
        assertTrue(WidgetManager.getProviderInstance().renameWidgetConfig("shared", "renamed"));
        // After the rename, the config resolves under the new name.
        assertTrue(new NameWidget("renamed").isEditor());

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // The config was put in through getProviderInstance but is written through getInstance,
        // and the assertion expects both to reach the same entries.
        WidgetManager.getInstance().writeXML(writer);
        writer.flush();
        assertTrue(out.toString(), out.toString().contains("renamed"));
        // Removes the entry so other tests find the shared registry as it was.
        WidgetManager.getProviderInstance().removeWidgetConfig("renamed");
    }
}
