/*
 * Checks the SVG map areas read by MapSvgAttr and the hot area that ColorSelect4Shape traces in a
 * bitmap. The SVG is written under assets/chartmapsvg/test in a temporary workspace, and the work
 * context is switched there before the map is loaded.
 */
package com.fr.chart.base;

import com.fr.workspace.WorkContext;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job: SVG map shapes with Batik (MapSvgAttr) and bitmap hot areas (ColorSelect4Shape with ImageJ).
 */
public class MapShapesJobTest {

    @Test
    public void readsTheNamedAreasOfAnSvgMap() throws Exception {
        File root = Files.createTempDirectory("charts-ws").toFile();
        File svg = new File(root, "assets/chartmapsvg/test/demo.svg");
        svg.getParentFile().mkdirs();
        // Two 100 by 100 squares lie side by side in a 200 by 100 map; East carries a nameTo value
        // that the map reports for it.
        Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"100\" mapType=\"test\">"
                + "<path name=\"West\" d=\"M0 0 L100 0 L100 100 L0 100 Z\"/>"
                + "<path name=\"East\" nameTo=\"Ostland\" d=\"M100 0 L200 0 L200 100 L100 100 Z\"/>"
                + "</svg>").getBytes(StandardCharsets.UTF_8));
        WorkContext.switchTo(root.getPath());
        MapSvgAttr map = new MapSvgAttr(svg.getPath());
        assertEquals(2, map.shapeValueSize());
        assertTrue(map.getShapeValue("West").contains(50, 50));
        assertFalse(map.getShapeValue("West").contains(150, 50));
        assertEquals("Ostland", map.getNameToValue("East"));
        // A click at (150, 20) falls inside East, whose square also contains (180, 80).
        String clicked = map.getSelectedPathName(new Point(150, 20));
        System.out.println("clicked path " + clicked + " bounds " + map.getPath4PathID(clicked).getBounds());
        assertTrue(map.getPath4PathID(clicked).contains(180, 80));
        // a click outside every area selects nothing
        assertEquals("", map.getSelectedPathName(new Point(500, 500)));
    }

    @Test
    public void tracesTheColouredAreaUnderTheClick() {
        // A white image with a black rectangle outline spanning x 20 to 60 and y 20 to 50. The
        // click at (30, 30) lies inside the outline and (80, 80) lies outside it, so the traced
        // path should cover only the enclosed area.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 100);
        g.setColor(Color.BLACK);
        g.drawRect(20, 20, 40, 30);
        g.dispose();
        GeneralPath path = new ColorSelect4Shape(30, 30, image).getSelectedPath();
        System.out.println("hot area " + path.getBounds());
        assertTrue(path.contains(30, 30));
        assertFalse(path.contains(80, 80));
    }
}
