/*
 * Exercises the shared icon manager returned by getIconManager. It covers adding, replacing and
 * removing custom icons, serving them as PNG for the web, writing them to XML and reading them
 * into a new manager, and reading a file picture on demand. The first two tests remove the icons
 * they added, because the instance is shared.
 */
package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IconManagerTest {

    /**
     * Builds a 16 by 16 picture filled with one colour, so any pixel checked later has that
     * colour.
     */
    private static BufferedImage picture(Color color) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        return img;
    }

    @Test
    public void customIconIsServedAsPngAndComesBackFromTheConfigXml() throws Exception {
        IconManager manager = IconManager.getIconManager();
        assertTrue(manager.addIcon(new Icon("MyStamp", picture(Color.red)), true));

        // The icon was added as MyStamp but is asked for as mystamp behind the ICONRESOURCE
        // prefix, so names are expected to match without regard to case.
        byte[] png = manager.getIconImage4Web("/webroot/decision", IconManager.ICONRESOURCE + "mystamp");
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(16, served.getWidth());
        assertEquals(Color.red.getRGB(), served.getRGB(5, 5));

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        manager.writeXML(writer);
        writer.flush();
        String xml = out.toString();
        assertTrue(xml, xml.contains("mystamp"));
        // Only custom icons are written, yet a manager read from this XML is still expected to
        // contain submit.
        assertFalse("built-in icons are not saved", xml.contains("\"submit\""));

        // The icon is dropped from the shared manager first, so the reread manager can only have
        // it from the XML.
        assertTrue(manager.removeIcon("mystamp"));
        IconManager reread = new IconManager();
        XMLableReader.createXMLableReader(xml).readXMLObject(reread);
        assertTrue(reread.contains("MYSTAMP"));
        assertTrue(reread.contains("submit"));
        BufferedImage back = (BufferedImage) reread.getIconImage("mystamp");
        assertEquals(Color.red.getRGB(), back.getRGB(8, 8));
        manager.removeIcon("mystamp");
    }

    @Test
    public void iconsWithoutPictureOrNameAreRejectedAndNamesAreKeptUnlessReplacing() throws Exception {
        IconManager manager = IconManager.getIconManager();
        // An icon whose picture path leads to no file is refused, and so is one with a blank name.
        assertFalse(manager.addIcon(new Icon("nopicture", "/no/such.png"), true));
        assertFalse(manager.addIcon(new Icon(" ", picture(Color.blue)), true));

        Icon first = new Icon("twice", picture(Color.blue));
        assertTrue(manager.addIcon(first, false));
        // With replace false, a name differing only in case counts as taken and the blue picture
        // stays; with replace true, the green one replaces it.
        assertFalse(manager.addIcon(new Icon("TWICE", picture(Color.green)), false));
        assertEquals(Color.blue.getRGB(), ((BufferedImage) manager.getIconImage("twice")).getRGB(1, 1));
        assertTrue(manager.addIcon(new Icon("Twice", picture(Color.green)), true));
        assertEquals(Color.green.getRGB(), ((BufferedImage) manager.getIconImage("twice")).getRGB(1, 1));

        // Renaming the returned icon leaves the entry under twice in place, and a non-string key
        // gives null.
        Icon copy = manager.getIcon("twice");
        assertNotNull(copy);
        copy.setName("changed");
        assertTrue("getIcon hands out a copy", manager.contains("twice"));
        assertNull(manager.getIcon(Integer.valueOf(1)));
        manager.removeIcon("twice");
    }

    @Test
    public void aMissingPictureReadsAsNullAndIsReadOnceItIsThere() throws Exception {
        File file = new File(Files.createTempDirectory("icons").toFile(), "late.png");
        Icon icon = new Icon("late", file.getPath());
        IconManager manager = IconManager.getIconManager();
        // Before the file exists no picture is read; once it is written, the same icon yields the
        // red image, so the failed read is not kept.
        assertNull(manager.getDefaultIconImage(icon));

        ImageIO.write(picture(Color.red), "png", file);
        assertEquals(Color.red.getRGB(), ((BufferedImage) manager.getDefaultIconImage(icon)).getRGB(3, 3));
    }
}
